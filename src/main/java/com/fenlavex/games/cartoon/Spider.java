/*
 * A spider that scrolls with the world while moving vertically and blinking at random times. Half
 * start at y 500 and move down; the rest start at 370 with a negated multiplier and move up.
 * update moves it, puts its circle bounds 73 below pos and runs a blink timer; draw renders the
 * body centred on pos and adds the eye overlay near the end of each blink interval; destroy
 * reports a crash.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Spider extends Object {
    Cartoon cartoon;
    SpriteBatch batch;

    Vector2 pos;
    Circle bounds;
    Random gen;

    float speedMultiplier; float deg;
    float startY; float blinkT;

    protected static final float BEE_CD = 0.08f;

    protected static final float BEE_RAD = 31;

    public Spider(Cartoon cartoon) {
        this.cartoon = cartoon;
        batch = cartoon.b;
        bounds = new Circle();
        pos = new Vector2();
        gen = new Random();

        active = true;
        // Base factor 0.6 to 1.2, giving 24 to 48 units per second of vertical movement.
        speedMultiplier = gen.nextFloat()*0.6f + 0.6f;
        pos.x = 845;
        pos.y = 500;

        if(gen.nextBoolean()) {
            speedMultiplier *= -1;
            pos.y = 370;
        }
    }

    @ Override
    public void update(float delta) {
        pos.x += (cartoon.speed*delta);

        // A positive multiplier lowers y; the negated one raises it.
        pos.y -= 40*delta*speedMultiplier;

        bounds.set(pos.x, pos.y - 73, BEE_RAD);

        blinkT -= delta;
        if(blinkT < 0) {
            // When the timer runs out, a new interval of 0.45 to 1.3 s is picked.
            blinkT = gen.nextFloat()*0.85f + 0.45f;
        }

        //Check if spider is gone
        if(pos.x <= -cartoon.a.w(cartoon.spiderR)) {
            active = false;
        }
    }

    @ Override
    public void draw() {
        batch.draw(cartoon.spiderR, pos.x-cartoon.a.w(cartoon.spiderR)/2, pos.y-cartoon.a.h(cartoon.spiderR)/2);

        // The eye is drawn while the countdown is under 0.12 s, that is, during the last 0.12 s of
        // each interval.
        if(blinkT < 0.12f) batch.draw(cartoon.spiderEyeR, pos.x-26, pos.y-88);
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
