/*
 * Abstract base for switchable apps: subclasses supply load, per-frame update(dt), draw, dispose
 * and leave, plus public orientation and asset-loading progress fields.
 */
package com.fenlavex.handlers;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public abstract class AppHandler extends BaseClass {

    public boolean landscape;
    public boolean loadingAssets;
    public float loadingProgress;

    public AppHandler(Game game){
        super(game);
    }

    public abstract void load();
    public abstract void update(float dt);
    public abstract void draw();
    public abstract void dispose();
    public abstract void leave();
}
