/*
 * Coin that pops up out of a box. It starts rising at 500 units per second and slows by 1000 per
 * second squared. Once it is falling faster than 30, it fades out over half a second and is then
 * deactivated. It cycles through 20 animation frames, advancing one every 0.02 seconds.
 */
package com.fenlavex.rooms.platformer.entities;

import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class BoxCoin extends DynamicObject {

    float posX, posY, velocity, coinT, delta, alpha;
    int coinF;

    public BoxCoin(Platformer platformer, float x, float y) {
        super(platformer);
        velocity = 500;
        posX = x;
        posY = y;
        drawOrder = -1;
        alpha = 1;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        posY += velocity * delta;
        // Losing 1000 per second, the coin stops rising after 0.5 seconds and starts fading about
        // 0.53 seconds after it spawns.
        velocity -= 40 * delta * 25;

        if(velocity < -30) {
            alpha -= delta * 2;
            if(alpha < 0) {
                alpha = 0;
                active = false;
            }
        }
        updateAnimation();
    }

    void updateAnimation()  {
        coinT += delta;
        if(coinT > 0.02f) {
            coinT = 0;
            coinF++;
            // Frames run from 0 to 19 and then wrap back to 0.
            if(coinF > 19) coinF = 0;
        }
    }

    @Override
    public void draw() {
        b.setColor(1, 1, 1, alpha);
        b.draw(g.g.a.coinR[coinF], posX - a.w(g.g.a.coinR[coinF])/2, posY - a.h(g.g.a.coinR[coinF])/2);
        b.setColor(1, 1, 1, 1);
    }

    @Override
    public void drawDebug() {

    }
}
