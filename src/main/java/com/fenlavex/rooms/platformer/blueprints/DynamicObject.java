/*
 * Base for game objects that are updated and drawn once per frame. The constructor copies the
 * screen's assets, sprite batch and debug shape renderer from the Platformer into fields, so
 * subclasses can use them directly, and every object starts active.
 */
package com.fenlavex.rooms.platformer.blueprints;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.rooms.platformer.screens.Platformer;
import com.fenlavex.rooms.platformer.utils.PlatformerAssets;

public abstract class DynamicObject {
    public int drawOrder;
    protected Platformer g;
    protected PlatformerAssets a;
    protected SpriteBatch b;
    protected ShapeRenderer debug;

    public abstract void update(float delta);
    public abstract void draw();
    public abstract void drawDebug();
    public boolean active;

    public DynamicObject(Platformer g) {
        this.g = g;
        a = g.a;
        b = g.b;
        debug = g.debug;
        
        active = true;
    }
}
