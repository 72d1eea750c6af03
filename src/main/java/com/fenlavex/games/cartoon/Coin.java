/*
 * A collectible coin that drifts with the world scroll while cycling through a 20-frame spin.
 * update moves it and its circle bounds and advances the frame; on contact, destroy plays a sound,
 * credits 5 coins, starts a coin particle burst at its spot and deactivates it.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Coin extends Object {
    Cartoon cartoon;
    SpriteBatch batch;

    Vector2 pos;
    Circle bounds;
    Random gen;

    int coinFrame; float coinT;

    protected static final float COIN_RAD = 20;
    protected static final float COIN_CD = 0.04f;

    public Coin(Cartoon cartoon, float x, float y) {
        this.cartoon = cartoon;
        batch = cartoon.b;
        bounds = new Circle();
        pos = new Vector2();
        gen = new Random();

        active = true;

        //Change position
        pos.set(x, y);

        //Set bounds
        bounds.set(x, y, COIN_RAD);
    }

    @ Override
    public void update(float delta) {
        pos.x += cartoon.speed*delta;
        // Bounds are rebuilt after the move so collision tests use the current position.
        bounds.set(pos.x, pos.y, COIN_RAD);

        //Animate coin
        coinT += delta;
        // A new frame every 0.04 s over 20 frames gives one full spin every 0.8 s; the wrap after
        // 19 keeps coinFrame in 0..19.
        if(coinT >= COIN_CD) {
            coinT = 0;
            coinFrame ++;

            if(coinFrame > 19) coinFrame = 0;
        }

        //Check if coin is gone
        if(pos.x <= -cartoon.a.w(cartoon.a.coinR[0])) {
            // Deactivated once pos.x is at or past minus the width of the first coin frame.
            active = false;
        }
    }

    @ Override
    public void draw() {
        batch.draw(cartoon.a.coinR[coinFrame], pos.x-cartoon.a.w(cartoon.a.coinR[coinFrame])/2, pos.y-cartoon.a.h(cartoon.a.coinR[coinFrame])/2);
    }

    @ Override
    public boolean collided(Rectangle r1, Rectangle r2) {
        return Intersector.overlaps(bounds, r1) || Intersector.overlaps(bounds, r2);
    }

    @ Override
    public void destroy() {
        cartoon.g.playSound(cartoon.coinS[0], 0.7f);
        cartoon.g.addCoins(5);

        //Create particle effect
        cartoon.particle.createCoinEffect(pos.x, pos.y);

        // Clearing active here marks the coin as used up after its reward is given.
        active = false;
    }
}
