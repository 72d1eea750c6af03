/*
 * A collectible diamond that flies in along a sine wave while cycling four frames. update advances
 * the wave angle, moves it across and sets its height from the wave, then animates and refreshes
 * its circle bounds; destroy plays a sound, credits 20 coins, starts the diamond particle effect
 * and deactivates it.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Diamond extends Object {
    Cartoon cartoon;
    SpriteBatch batch;

    Vector2 pos;
    Circle bounds;
    Random gen;

    int frame; float scale; float deg; float startY;
    float animSpeed; float animT;

    float flySpeed;

    protected static final float ANIM_CD = 0.2f;
    protected static final float RAD = 20;

    public Diamond(Cartoon cartoon) {
        this.cartoon = cartoon;
        batch = cartoon.b;
        bounds = new Circle();
        pos = new Vector2();
        gen = new Random();

        active = true;

        flySpeed = 1.4f;
        animSpeed = 1f;

        pos.x = 900;
        // Wave centre picked between 100 and 320.
        startY = gen.nextFloat()*220 + 100;
    }

    @ Override
    public void update(float delta) {
        animT += delta*animSpeed;

        // deg drives the wave: at 160 degrees per second one full up-and-down cycle takes 2.25 s.
        deg += 160*delta;

        pos.x += (cartoon.speed*delta)*flySpeed;
        // Height swings 80 above and below startY, so a centre of 100 gives y from 20 to 180.
        pos.y = startY + MathUtils.sinDeg(deg)*80;

        //Check if diamond is gone
        if(pos.x <= -cartoon.a.w(cartoon.diamondR[0])) {
            active = false;
        }

        //Animate diamond
        animT += delta;
        if(animT >= ANIM_CD) {
            animT = 0;
            frame ++;

            // The wrap after 3 keeps frame in 0..3 for diamondR.
            if(frame > 3) frame = 0;
        }

        // Bounds are set last, after the move.
        bounds.set(pos.x, pos.y, RAD);
    }

    @ Override
    public void draw() {
        batch.draw(cartoon.diamondR[frame], pos.x-cartoon.a.w(cartoon.diamondR[frame])/2, pos.y-cartoon.a.h(cartoon.diamondR[frame])/2);
    }

    @ Override
    public boolean collided(Rectangle r1, Rectangle r2) {
        return Intersector.overlaps(bounds, r1) || Intersector.overlaps(bounds, r2);
    }

    @ Override
    public void destroy() {
        cartoon.g.playSound(cartoon.diamondS);
        cartoon.g.addCoins(20);

        cartoon.particle.createDiamondEffect(pos.x, pos.y);
        active = false;
    }
}
