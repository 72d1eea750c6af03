package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.fenlavex.moy6.Game;

//Coin earned by the player: pops out where it was earned and flies to the coin counter,
//bursts and falls, or stays and fades. render() draws it as a plain spinning coin
public class Coin extends BaseClass {
    protected static final float COIN_CD = 0.04f;
    protected static final float POP_TIME = 0.3f;
    protected static final float FLY_SPEED = 300, FLY_ACCELERATION = 1500;

    public Vector2 pos = new Vector2();
    public float alpha = 1, scale;
    public boolean active = true;

    Vector2 vel = new Vector2(), target = new Vector2();
    Vector3 tmp = new Vector3();
    Matrix4 invProjection = new Matrix4();
    boolean burst, fly, fade;
    float size, flyTime, unit = 1;

    //Animation
    int coinF = MathUtils.random(19);
    float coinT;

    public Coin(Game game, float x, float y) {
        this(game, x, y, 1);
    }

    public Coin(Game game, float x, float y, float scale) {
        this(game, x, y, scale, false, true, false);
    }

    public Coin(Game game, float x, float y, float scale, boolean burst) {
        this(game, x, y, scale, burst, !burst, false);
    }

    //burst: jumps out and falls while fading, fly: flies to the coin counter, fade: fades where it is
    public Coin(Game game, float x, float y, float scale, boolean burst, boolean fly, boolean fade) {
        super(game);
        pos.set(x, y);
        this.scale = size = scale;
        this.burst = burst;
        this.fly = fly;
        this.fade = fade;

        if (burst) {
            vel.x = MathUtils.random(30, 170) * (MathUtils.randomBoolean() ? 1 : -1) * scale;
            vel.y = MathUtils.random(220, 320) * scale;
        }
        if (fly) {
            updateTarget(0, 0);
            vel.set(MathUtils.random(60, 200) * unit, 0).rotateDeg(MathUtils.random(360));
        }
    }

    //Coin that moves with the given velocity and flies to the counter if fly is set
    public Coin(Game game, float x, float y, float velX, float velY, boolean fly) {
        super(game);
        pos.set(x, y);
        vel.set(velX, velY);
        scale = size = 1;
        this.fly = fly;
        if (fly) updateTarget(0, 0);
    }

    //Finds where the coin counter is drawn (screen coordinates) in the coordinates of the current batch projection
    void updateTarget(float xOffset, float yOffset) {
        float width = m.portrait ? 480 : 800, height = m.portrait ? 800 : 480;
        float counterX = 74 + g.lastCoinXOffset, counterY = 502 + g.lastCoinYOffset;

        invProjection.set(b.getProjectionMatrix()).inv();
        tmp.set(counterX / width * 2 - 1, counterY / height * 2 - 1, 0).prj(invProjection);
        target.set(tmp.x - xOffset, tmp.y - yOffset);
        tmp.set((counterX + 1) / width * 2 - 1, counterY / height * 2 - 1, 0).prj(invProjection);
        unit = Math.abs(tmp.x - xOffset - target.x);
    }

    public void update(float delta) {
        updateAnimation(delta);

        if (burst) {
            vel.y -= 9 * 50 * delta * size;
            if (vel.y < -600 * size) vel.y = -600 * size;
            pos.add(vel.x * delta, vel.y * delta);
            fadeOut(delta);
        } else if (fly) {
            updateFlight(delta);
        } else {
            pos.add(vel.x * delta, vel.y * delta);
            if (fade) fadeOut(delta);
        }
    }

    void fadeOut(float delta) {
        alpha -= delta;
        if (alpha <= 0) {
            alpha = 0;
            active = false;
        }
    }

    void updateFlight(float delta) {
        flyTime += delta;

        //Pop out first, slowing down
        if (flyTime < POP_TIME) {
            pos.add(vel.x * delta, vel.y * delta);
            vel.scl(Math.max(0, 1 - 5 * delta));
            return;
        }

        float dx = target.x - pos.x, dy = target.y - pos.y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float step = (FLY_SPEED + FLY_ACCELERATION * (flyTime - POP_TIME)) * unit * delta;

        if (dist <= step) {
            pos.set(target);
            alpha = 0;
            scale = 0;
            active = false;
            return;
        }

        pos.add(dx / dist * step, dy / dist * step);

        //Shrink when reaching the counter
        scale = size * (0.4f + 0.6f * Math.min(1, dist / (80 * unit)));
    }

    void updateAnimation(float delta) {
        coinT += delta;
        if (coinT >= COIN_CD) {
            coinT = 0;
            coinF++;
            if (coinF > 19) coinF = 0;
        }
    }

    public void draw() {
        draw(0, 0);
    }

    public void draw(float xOffset, float yOffset) {
        if (fly) updateTarget(xOffset, yOffset);
        b.setColor(1, 1, 1, Math.min(alpha, 1));
        m.drawTexture(a.coinR[coinF], pos.x + xOffset, pos.y + yOffset, scale);
        b.setColor(1, 1, 1, 1);
    }

    //Draws a spinning coin at its position, not moving it
    public void render(float yOffset, float delta) {
        render(yOffset, delta, 1);
    }

    public void render(float yOffset, float delta, float scale) {
        updateAnimation(delta);
        m.drawTexture(a.coinR[coinF], pos.x, pos.y + yOffset, scale);
    }
}
