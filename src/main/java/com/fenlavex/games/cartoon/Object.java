/*
 * Abstract base for these game objects: per-frame update and draw, collision against two
 * rectangles, and destroy on contact.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.math.Rectangle;

public abstract class Object {
    protected boolean active;

    public abstract void update(float delta);
    public abstract void draw();

    public abstract boolean collided(Rectangle r1, Rectangle r2);
    public abstract void destroy();
}
