/*
 * Moves one textured sprite along a thrown arc under gravity, optionally spinning, while alpha
 * falls by one per second. Once alpha drops below zero, active turns false so the owner can
 * discard the object.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;

import java.util.Random;

public class FlyingObject extends BaseClass {
    Vector2 pos = new Vector2(), vel = new Vector2();
    TextureRegion texture;
    float rotation, rotationSpeed, gravity = 9;
    float scale, alpha, delta;
    public boolean active = true;
    Random gen = new Random();

    public FlyingObject(Game game, TextureRegion texture, float x, float y, float scale, float alpha) {
        super(game);
        this.texture = texture;
        this.scale = scale;
        this.alpha = alpha;
        this.pos.set(x, y);
        setVelocity(1);
    }

    public FlyingObject(Game game, TextureRegion texture, float x, float y, float scale, float alpha, boolean spin,
                        float velScale) {
        super(game);
        this.texture = texture;
        this.scale = scale;
        this.alpha = alpha;
        if (spin) rotationSpeed = MathUtils.random(200, 400) * (MathUtils.randomBoolean() ? 1 : -1);
        pos.set(x, y);

        setVelocity(velScale);
    }

    /**
     * Launches upward at 220 to 320 and sideways at 30 to 170 in a random direction, both
     * multiplied by scale; the first constructor passes 1.
     */
    void setVelocity(float scale) {
        vel.x = MathUtils.random(30, 170) * (MathUtils.randomBoolean() ? 1 : -1) * scale;
        vel.y = MathUtils.random(220, 320) * scale;
    }

    public void update(float delta) {
        this.delta = delta;
        // Gravity of 9 times 50 removes 450 units per second of upward speed each second, and fall
        // speed is capped at 600.
        vel.y -= gravity * delta * 50;
        rotation += rotationSpeed * delta;
        if (vel.y < -600) vel.y = -600;

        alpha -= delta;
        if (alpha < 0) {
            alpha = 0;
            active = false;
        }

        pos.x += vel.x * delta;
        pos.y += vel.y * delta;
    }

    public void draw() {
        // Alpha may start above 1, so clamping keeps the sprite fully opaque until alpha drops
        // below 1. For example, a start of 2 stays solid for one second and then fades out over
        // the next second.
        float drawAlpha = alpha > 1 ? 1 : alpha;
        b.setColor(1, 1, 1, drawAlpha);
        m.drawTexture(texture, pos.x, pos.y, false, false, scale, rotation);
        b.setColor(1, 1, 1, 1);
    }
}
