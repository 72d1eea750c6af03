/*
 * A flying hazard that bobs on a sine wave while crossing the screen faster than the world scroll,
 * in one of two colours and a random size. update moves it, sets its height from the wave, sizes
 * its circle bounds by size and flips between two frames; draw picks the sprite set by color and
 * scales it; destroy reports a crash.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Fly extends Object {
    Cartoon cartoon;
    SpriteBatch batch;

    Vector2 pos;
    Circle bounds;
    Random gen;

    float speedMultiplier; float deg;
    int frame; float flyT; float startY; int color; float size;

    protected static final float FLY_CD = 0.08f;

    protected static final float FLY_RAD = 30;

    public Fly(Cartoon cartoon) {
        this.cartoon = cartoon;
        batch = cartoon.b;
        bounds = new Circle();
        pos = new Vector2();
        gen = new Random();

        active = true;
        // Horizontal factor of 1.5 to 2.0 times world speed.
        speedMultiplier = gen.nextFloat()*0.5f + 1.5f;
        pos.x = 890;
        // Wave centre 180 to 360; with the 80 swing the fly spans y 100 to 440.
        startY = gen.nextFloat()*180 + 180;

        color = gen.nextInt(2); //0 = regular fly, 1 = brown fly
        // size, 0.9 to 1.1, scales the drawing, the bounds radius and the off-screen check alike.
        size = gen.nextFloat()*0.2f + 0.9f;
    }

    @ Override
    public void update(float delta) {
        pos.x += (cartoon.speed*delta)*speedMultiplier;

        deg += 100*delta;
        pos.y = startY + MathUtils.sinDeg(deg)*80;

        // The radius is FLY_RAD times size, from 27 to 33.
        bounds.set(pos.x, pos.y, FLY_RAD*size);

        flyT += delta;
        if(flyT >= FLY_CD) {
            flyT = 0;
            frame ++;

            if(frame > 1) frame = 0;
        }

        //Check if fly is gone
        if(pos.x <= -cartoon.a.w(cartoon.flyR[0])*size) {
            active = false;
        }
    }

    @ Override
    public void draw() {
        if(color == 0) {
            // Offsets and dimensions are both scaled by size, so the sprite stays centred on pos.
            batch.draw(cartoon.flyR[frame], pos.x-(cartoon.a.w(cartoon.flyR[frame])/2)*size, pos.y-(cartoon.a.h(cartoon.flyR[frame])/2)*size, cartoon.a.w(cartoon.flyR[frame])*size, cartoon.a.h(cartoon.flyR[frame])*size);

        } else {
            batch.draw(cartoon.flyBrownR[frame], pos.x-(cartoon.a.w(cartoon.flyBrownR[frame])/2)*size, pos.y-(cartoon.a.h(cartoon.flyBrownR[frame])/2)*size, cartoon.a.w(cartoon.flyBrownR[frame])*size, cartoon.a.h(cartoon.flyBrownR[frame])*size);

        }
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
