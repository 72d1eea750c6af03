/*
 * Base for FunRun room objects: the constructor copies the room's sprite batch, debug renderer,
 * Main and Assets into protected fields and starts active; subclasses supply update, draw and
 * drawDebug.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.moy6.Main;
import com.fenlavex.utils.Assets;

public abstract class BaseObject {

    protected FunRun f;
    protected SpriteBatch b;
    protected ShapeRenderer debug;
    protected Main m;
    protected Assets a;

    public int drawOrder;
    public boolean active;

    public BaseObject(FunRun f){
        this.f = f;
        this.b = f.b;
        this.debug = f.debug;
        this.m = f.m;
        this.a = f.a;
        this.active = true;
    }

    public abstract void update(float delta);
    public abstract void draw();
    public abstract void drawDebug();

}
