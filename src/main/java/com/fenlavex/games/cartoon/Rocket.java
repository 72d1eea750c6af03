/*
 * A fast rocket hazard flying at twice world speed at a random height, cycling four frames, with a
 * rectangle instead of a circle for bounds. update moves it and the rectangle and advances frames;
 * draw uses pos as the bottom-left corner; destroy reports a crash.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Rocket extends Object {
    Cartoon cartoon;
    SpriteBatch batch;

    Vector2 pos;
    Rectangle bounds;
    Random gen;

    int frame; float frameT;

    protected static final float FRAME_CD = 0.1f;

    public Rocket(Cartoon cartoon) {
        this.cartoon = cartoon;
        batch = cartoon.b;
        bounds = new Rectangle();
        pos = new Vector2();
        gen = new Random();

        active = true;
        // Starts at x 810 with a height between 80 and 420.
        pos.set(810, gen.nextFloat()*340 + 80);
    }

    @ Override
    public void update(float delta) {
        pos.x += (cartoon.speed*delta)*2;
        // The hitbox is 75 by 48, inset 5 from the sprite's bottom-left corner, not a circle
        // centred on pos.
        bounds.set(pos.x + 5, pos.y + 5, 75, 48);

        //Animate rocket
        frameT += delta;
        if(frameT >= FRAME_CD) {
            frameT = 0;
            frame ++;

            // The wrap after 3 keeps frame in 0..3 for rocketR.
            if(frame > 3) frame = 0;
        }

        //Check if rocket is gone
        if(pos.x <= -cartoon.a.w(cartoon.rocketR[0])) {
            active = false;
        }
    }

    @ Override
    public void draw() {
        batch.draw(cartoon.rocketR[frame], pos.x, pos.y, cartoon.a.w(cartoon.rocketR[frame]), cartoon.a.h(cartoon.rocketR[frame]));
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
