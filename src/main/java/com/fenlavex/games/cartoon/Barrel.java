/*
 * Rolls a spinning barrel across the screen that bounces on a floor line, each bounce weaker than
 * the last. update moves and bounces it and refreshes its circle bounds, draw renders the rotated
 * sprite at that spot, and destroy reports a crash to the game.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Barrel extends Object {
    Cartoon cartoon;
    SpriteBatch batch;

    Vector2 pos;
    Circle bounds;
    Random gen;

    /**
     * deg is the sprite rotation in degrees; accY is the vertical velocity, lowered by 12 on each
     * update.
     */
    float deg; float accY;
    float force;
    int frame; float frameT;

    public Barrel(Cartoon cartoon) {
        this.cartoon = cartoon;
        batch = cartoon.b;
        bounds = new Circle();
        pos = new Vector2();
        gen = new Random();

        active = true;
        pos.set(880, 260);
        force = 370;
    }

    @ Override
    public void update(float delta) {
        deg += 70*delta;

        pos.x += (cartoon.speed*delta)*1.5f;

        accY -= 12;
        pos.y += accY*delta;

        // On reaching y 60 the barrel launches upward with the current force, which then drops by
        // 100 down to a floor of 40, so bounces go 370, 270, 170, 70, then 40 every time after.
        if(pos.y < 60) {
            accY = force;
            force -= 100;
            if(force < 40) force = 40;

            pos.y = 60;
            cartoon.g.playSound(cartoon.barrelS);
        }

        bounds.set(pos.x, pos.y, 45);

        //Check if barrel is gone
        if(pos.x <= -cartoon.a.w(cartoon.barrelR)) {
            active = false;
        }
    }

    @ Override
    public void draw() {
        // The origin at half the width and height makes the rotation turn the sprite about pos.
        batch.draw(cartoon.barrelR, pos.x-cartoon.a.w(cartoon.barrelR)/2, pos.y-cartoon.a.h(cartoon.barrelR)/2, cartoon.a.w(cartoon.barrelR)/2, cartoon.a.h(cartoon.barrelR)/2, cartoon.a.w(cartoon.barrelR), cartoon.a.h(cartoon.barrelR), 1, 1, deg);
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
