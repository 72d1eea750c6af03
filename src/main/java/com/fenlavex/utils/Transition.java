/*
 * Fades the screen to black and back with a state machine IDLE, FADE_OUT, BLACKOUT, FADE_IN and
 * back to IDLE, advanced by update(delta) each frame. During the fade-out alpha rises; once it
 * reaches 1 the listener gets the id, the screen stays black for the blackout duration, then alpha
 * falls back to 0. draw lays a black overlay of that alpha over the whole game area.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;

public class Transition {
    static final int IDLE = 0, FADE_OUT = 1, BLACKOUT = 2, FADE_IN = 3;

    Game g;
    TransitionListener listener;
    int state = IDLE;
    int id;
    float alpha;
    /**
     * Alpha changes by speed per second: at 1 each fade lasts one second, at 2 half a second.
     */
    float speed = 1f;
    /**
     * Left at 0, the fade-in begins on the first update after the screen turns black.
     */
    float blackoutDuration;
    float blackoutT;
    Matrix4 screenMatrix = new Matrix4();
    Matrix4 previousMatrix = new Matrix4();

    public Transition(Game game) {
        this.g = game;
    }

    public Transition(Game game, TransitionListener listener) {
        this(game);
        this.listener = listener;
    }

    public void setListener(TransitionListener listener) {
        this.listener = listener;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBlackoutDuration(float blackoutDuration) {
        this.blackoutDuration = blackoutDuration;
    }

    public void start() {
        start(0);
    }

    // fades to black, tells the listener the id once the screen is black, then fades back in;
    // a start while fading back in turns back to black from where it is
    public void start(int id) {
        // A start during the fade-out or blackout is ignored, so the id from the first start is
        // the one the listener receives.
        if (state == FADE_OUT || state == BLACKOUT) return;
        this.id = id;
        // Coming from FADE_IN, alpha is kept, so the fade-out resumes from the current darkness
        // instead of jumping to clear.
        if (state == IDLE) alpha = 0;
        state = FADE_OUT;
    }

    public void reset() {
        state = IDLE;
        alpha = 0;
    }

    public boolean active() {
        return state != IDLE;
    }

    // true from start() until the screen is black and the listener has been told
    public boolean started() {
        return state == FADE_OUT;
    }

    public void update(float delta) {
        switch (state) {
            case FADE_OUT:
                alpha += delta * speed;
                if (alpha >= 1) {
                    alpha = 1;
                    blackoutT = 0;
                    state = BLACKOUT;
                    // The state is already BLACKOUT when the listener runs, so a start() called
                    // from inside the callback is ignored.
                    if (listener != null) listener.transitionDone(id);
                }
                break;
            case BLACKOUT:
                blackoutT += delta;
                if (blackoutT >= blackoutDuration) state = FADE_IN;
                break;
            case FADE_IN:
                alpha -= delta * speed;
                if (alpha <= 0) {
                    alpha = 0;
                    state = IDLE;
                }
                break;
        }
    }

    public void draw() {
        if (state == IDLE) return;
        SpriteBatch b = g.m.b;
        // The overlay can be drawn inside or outside an open batch: begin and end are called only
        // when the batch was not already drawing.
        boolean drawing = b.isDrawing();
        previousMatrix.set(b.getProjectionMatrix());
        // Uses the same fixed game size as the rest of the game, so the overlay covers the whole
        // screen whatever projection the caller had.
        screenMatrix.setToOrtho2D(0, 0, g.m.portrait ? 480 : 800, g.m.portrait ? 800 : 480);
        b.setProjectionMatrix(screenMatrix);
        if (!drawing) b.begin();
        g.m.drawOverlay(Color.BLACK, alpha);
        if (!drawing) b.end();
        // The caller's projection is restored afterwards so the rest of its drawing is unchanged.
        b.setProjectionMatrix(previousMatrix);
    }
}
