/*
 * Flies a bee across the screen on a straight diagonal with a two-frame wing animation. update
 * moves it, keeps its circle bounds centred on it and flips frames; draw centres the current frame
 * on pos; destroy hands contact to the game's crash handling.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Bee extends Object {
    Cartoon cartoon;
    SpriteBatch batch;

    Vector2 pos;
    Circle bounds;
    Random gen;

    float speedMultiplier; float deg;
    int frame; float flyT; float startY;

    protected static final float BEE_CD = 0.08f;

    protected static final float BEE_RAD = 30;

    public Bee(Cartoon cartoon) {
        this.cartoon = cartoon;
        batch = cartoon.b;
        bounds = new Circle();
        pos = new Vector2();
        gen = new Random();

        active = true;
        // Vertical factor between 0.2 and 1.1, picked once so each bee climbs or sinks at its own
        // rate.
        speedMultiplier = gen.nextFloat()*0.9f + 0.2f;
        pos.x = 850;
        pos.y = 480;
    }

    @ Override
    public void update(float delta) {
        pos.x += (cartoon.speed*delta)*1.5f;

        deg += 100*delta;
        // Vertical drift uses the same world speed as the horizontal move, scaled by
        // speedMultiplier and 0.8, so it tracks the horizontal pace.
        pos.y += (cartoon.speed*delta)*speedMultiplier*0.8f;

        bounds.set(pos.x, pos.y, BEE_RAD);

        flyT += delta;
        // The frame flips every 0.08 s and only takes the values 0 and 1.
        if(flyT >= BEE_CD) {
            flyT = 0;
            frame ++;

            if(frame > 1) frame = 0;
        }

        //Check if bee is gone
        if(pos.x <= -cartoon.a.w(cartoon.beeR[0])) {
            active = false;
        }
    }

    @ Override
    public void draw() {
        batch.draw(cartoon.beeR[frame], pos.x-cartoon.a.w(cartoon.beeR[frame])/2, pos.y-cartoon.a.h(cartoon.beeR[frame])/2);
    }

    @ Override
    public boolean collided(Rectangle r1, Rectangle r2) {
        return Intersector.overlaps(bounds, r1) || Intersector.overlaps(bounds, r2);
    }

    @ Override
    public void destroy() {
        cartoon.hasCrashed();
    }
}
