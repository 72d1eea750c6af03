/*
 * Base for per-frame game objects: the constructor copies the screen's asset, sprite batch and
 * debug renderer references and marks the object active, while subclasses supply update, draw and
 * debug drawing.
 */
package com.fenlavex.rooms.terraria.blueprints;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.TerrariaAssets;

public abstract class DynamicObject {

    public int drawOrder;

    public boolean active;

    protected Terraria g;

    protected TerrariaAssets a;

    protected SpriteBatch b;

    protected ShapeRenderer debug;

    public DynamicObject(Terraria g){
        this.g = g;
        a = g.a;
        b = g.b;
        debug = g.debug;
        active = true;
    }

    public abstract void update(float delta);

    public abstract void draw();

    public abstract void drawDebug();

}
