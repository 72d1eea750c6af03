/*
 * Owns a list of Coin objects, spawning them in batches and, each frame, updating and drawing them
 * and dropping any whose alpha has reached zero. isComplete reports when every coin is gone, so
 * callers can wait for a burst to finish.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;

public class CoinManager {
    Game game;
    Array<Coin> coins = new Array<Coin>();

    public CoinManager(Game game) {
        this.game = game;
    }

    public void addCoins(int amount, float x, float y) {
        for (int f = 0; f < amount; f++) {
            coins.add(new Coin(game, x, y));
        }
    }

    public void addCoins(int amount, float x, float y, float scale) {
        for (int f = 0; f < amount; f++) {
            coins.add(new Coin(game, x, y, scale));
        }
    }

    public void addStaticCoins(int amount, float x, float y, float scale) {
        for (int f = 0; f < amount; f++) {
            coins.add(new Coin(game, x, y, scale, false, false, true));
        }
    }

    /**
     * Despite the parameter names, velX and velY only scatter the start position by a random
     * offset of 0..velX and 0..velY.
     */
    public void addCoins(int amount, float x, float y, float velX, float velY) {
        for (int f = 0; f < amount; f++) {
            coins.add(new Coin(game, x + MathUtils.random(velX), y + MathUtils.random(velY)));
        }
    }

    public Array<Coin> getCoins() {
        return coins;
    }

    public void render(float delta) {
        update(delta);
        draw();
    }

    /**
     * Shifts the stored positions permanently, unlike draw(offsetX, offsetY), which moves only the
     * drawn image.
     */
    public void move(float offsetX, float offsetY) {
        for (Coin c : coins) {
            c.pos.x += offsetX;
            c.pos.y += offsetY;
        }
    }

    public void draw() {
        draw(0, 0);
    }

    public void draw(float offsetX, float offsetY) {
        for (Coin c : coins) {
            c.draw(offsetX, offsetY);
        }
    }

    public void update(float delta) {
        // Walks backward so that removeIndex does not shift the next coin to be visited into an
        // index already passed.
        for (int f = coins.size - 1; f >= 0; f--) {
            Coin c = coins.get(f);
            c.update(delta);
            if (c.alpha <= 0) coins.removeIndex(f);
        }
    }

    public void clear() {
        coins.clear();
    }

    public boolean isComplete() {
        return coins.size == 0;
    }
}
