/*
 * A coin pickup that loops a spin animation until its circle overlaps the player's bounding box.
 * On that first overlap it adds 100 score, plays a sound and spawns five particles that fly
 * outward from its centre. update stores delta in a field, which updateAnimation and every
 * MiniCoin.update then read. 0.3 s after pickup all particles fade together; once alpha reaches 0
 * they are cleared and the coin turns inactive.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

//Basic Collectable
public class Coin extends DynamicObject {

    /**
     * Inner class, so each particle reads the coin's bounds, delta and miniAlpha rather than
     * holding its own copies.
     */
    class MiniCoin {
        /**
         * Random heading in degrees, speed in units per second, and draw scale.
         */
        float angle = MathUtils.random(360);
        float speed = MathUtils.random(100, 150);
        float size = MathUtils.random(.3f, .6f);
        float posX, posY;

        MiniCoin() {
            // Particles start at the coin's centre, where bounds is centred.
            posX = bounds.x;
            posY = bounds.y;
        }

        void update() {
            posX += MathUtils.cosDeg(angle) * speed * delta;
            posY += MathUtils.sinDeg(angle) * speed * delta;
        }

        void draw() {
            // miniAlpha is shared, so all particles fade in step. The colour is reset afterwards
            // so the draws that follow are not tinted.
            b.setColor(1, 1, 1, miniAlpha);
            b.draw(g.g.a.coinR[0], posX - a.w(g.g.a.coinR[0]) / 2, posY - a.h(g.g.a.coinR[0]) / 2, a.w(g.g.a.coinR[0]) / 2, a.h(g.g.a.coinR[0]) / 2, a.w(g.g.a.coinR[0]), a.h(g.g.a.coinR[0]), size, size, 0);
            b.setColor(1, 1, 1, 1);
        }
    }

    /**
     * Frames advance every COIN_CD / 2 = 0.04 s, so the 20-frame loop lasts about 0.8 s.
     */
    protected static final float COIN_CD = 0.08f;

    //Animation
    int coinF;
    float coinT;

    //Area used to check collision with player
    Circle bounds = new Circle();

    //If true, coin has been collected
    boolean collected;

    //How long the pickup effect has lasted
    float miniT;

    //Small coin particles after picked up
    Array<MiniCoin> coinEffect = new Array<>();
    float miniAlpha;

    float delta;

    public Coin(Platformer game, float posX, float posY) {
        super(game);
        // Radius-20 circle centred on the spawn point.
        bounds.set(posX, posY, 20);
        active = true;
        miniAlpha = 1;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        updateAnimation();

        // The !collected check makes the reward, sound and particles happen once only.
        if (Intersector.overlaps(bounds, g.player.boundingBox) && !collected) {
            for (int i = 0; i < 5; i++) {
                coinEffect.add(new MiniCoin());
            }
            collected = true;
            g.playSound(a.coinS, 0.7f);
            g.addScore(bounds.x, bounds.y, 100);
        }

        if (collected) {
            miniT += delta;
            // Fading starts 0.3 s after pickup. At 3 alpha per second, going from 1 to 0 takes
            // about 0.33 s more.
            if (miniT > 0.3f) {
                miniAlpha -= delta * 3;
                if (miniAlpha < 0) {
                    miniAlpha = 0;
                    coinEffect.clear();
                    active = false;
                }
            }
        }

        // The list is empty before pickup and after the fade ends, so this loop does work only
        // while the effect plays.
        for (MiniCoin coin : coinEffect) {
            coin.update();
        }
    }

    void updateAnimation() {
        coinT += delta;
        if (coinT > COIN_CD / 2) {
            coinT = 0;
            coinF++;
            // Frames loop 0–19, so coinR needs at least 20 regions.
            if (coinF > 19) {
                coinF = 0;
            }
        }
    }

    @Override
    public void draw() {
        if (!collected) {
            b.draw(g.g.a.coinR[coinF], bounds.x - a.w(g.g.a.coinR[coinF]) / 2, bounds.y - a.h(g.g.a.coinR[coinF]) / 2);
        }
        for (MiniCoin coin : coinEffect) {
            coin.draw();
        }
    }

    @Override
    public void drawDebug() {
        debug.circle(bounds.x, bounds.y, bounds.radius);
    }
}
