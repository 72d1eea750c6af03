/*
 * Gives subclasses one shared context. Both constructors copy the same references from a Game or a
 * Main into public fields, so subclasses can draw and load assets through b, a, m and g directly.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Main;

public class BaseClass {
    public SpriteBatch b;
    public Game g;
    public Main m;
    public Assets a;
    public Communicator communicator;
    public Preferences prefs;

    /**
     * These per-frame input fields are left for subclasses to fill; nothing here sets them.
     */
    public float delta, x, y;
    public boolean isTouched, justTouched;

    public BaseClass(Game game) {
        this.g = game;
        this.m = game.m;
        this.b = game.b;
        this.communicator = game.communicator;
        this.a = game.a;
        this.prefs = game.prefs;
    }

    public BaseClass(Main main) {
        this.m = main;
        this.g = main.g;
        this.b = main.b;
        this.a = main.a;
        this.communicator = main.communicator;
        this.prefs = main.prefs;
    }
}
