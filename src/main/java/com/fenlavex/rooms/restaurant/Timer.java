/*
 * Runs the cooking countdown for one appliance (0–3) serving a customer. startTimer queues the
 * appliance animation and a looped sound; update advances timer to TOTAL_TIME seconds, then stops
 * the sound, sets completed and pulses the indicator's scale between 0.9 and 1.1. getCustomer
 * clears the appliance's busy flags and hands the customer back. draw shows a filling arc at a
 * fixed spot per appliance, and the blender (2) jitters restaurant.blenderShake while it runs.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.utils.Assets;

import java.util.Random;

public class Timer {
    Restaurant rest;
    Assets assets;
    SpriteBatch batch;
    ShapeRenderer shapeRenderer;
    Customer customer;
    public int appliance, dish, progress;
    protected static final float TOTAL_TIME = 4.1f;
    /**
     * timer is elapsed seconds, clamped to TOTAL_TIME; expY and expAlpha drive a rising, fading
     * effect.
     */
    private float timer, shakeCD, scale, SCALE_SPEED = 0.2f, targetShake, expY, expAlpha;
    public boolean active, completed;
    private boolean scaleUp;
    Random gen = new Random();
    /**
     * Id returned by loop(), needed to stop that sound instance; only assigned when sound is on.
     */
    long soundLoop;
    private float delta;

    public Timer(Restaurant rest, int appliance) {
        this.appliance = appliance;
        this.rest = rest;
        assets = rest.a;
        batch = rest.b;
        shapeRenderer = rest.shapeRenderer;
    }

    public void startTimer(Customer customer) {
        this.customer = customer;
        active = true;
        timer = 0;
        scale = 1;
        expAlpha = 0;

        switch (appliance) {
            case 0:
                // Spine queues Action and then Idle on track 0, so the appliance plays its action
                // once and returns to idle.
                rest.potState.addAnimation(0, "Action", false, 0);
                rest.potState.addAnimation(0, "Idle", false, 0);
                if (rest.g.soundOn) { soundLoop = rest.boilS.loop(0.6f); }
                break;
            case 1:
                rest.fryingState.addAnimation(0, "Action", false, 0);
                rest.fryingState.addAnimation(0, "Idle", false, 0);
                if (rest.g.soundOn) { soundLoop = rest.fryS.loop(); }
                break;
            case 2:
                if (rest.g.soundOn) { soundLoop = rest.blenderS.loop(); }
                break;
            case 3:
                rest.cuttingState.addAnimation(0, "Action", false, 0);
                rest.cuttingState.addAnimation(0, "Idle", false, 0);
                customer.dishPrepared = customer.step;
                if (rest.g.soundOn) { soundLoop = rest.cut_foodS.loop(); }
                break;
        }
    }

    public Customer getCustomer() {
        active = false;
        completed = false;
        // The cutting board (3) tracks use with cuttingUsed and player slot 3; others free the
        // slot stored in customer.applianceUsed.
        if (appliance != 3) {
            rest.player.applianceUsed[customer.applianceUsed] = false;
            customer.usingAppliance = false;
        } else {
            rest.player.applianceUsed[3] = false;
            customer.cuttingUsed = false;
        }

        return customer;
    }

    public void update(float d) {
        this.delta = d;
        //Float effect
        if (expAlpha > 0) {
            // Fades at 2 per second while rising 60 px per second, e.g. from alpha 1 it fades out
            // over 0.5 s after climbing 30 px.
            expAlpha -= d * 2;
            expY += 60 * d;
        }

        if (timer < TOTAL_TIME) {
            updateApplianceSpecials();

            timer += d;
            if (timer >= TOTAL_TIME) {
                // Clamping to exactly TOTAL_TIME lets the equality checks here and in drawTimer
                // see completion on later frames.
                timer = TOTAL_TIME;
                completed = true;
                switch (appliance) {
                    case 0:
                        rest.boilS.stop(soundLoop);
                        break;
                    case 1:
                        rest.fryS.stop(soundLoop);
                        break;
                    case 2:
                        rest.blenderS.stop(soundLoop);
                        break;
                    case 3:
                        rest.cut_foodS.stop(soundLoop);
                        break;
                }
                rest.g.playSound(rest.food_readyS, 0.8f);
            }
        } else if (timer == TOTAL_TIME) {
            // Stops the blender jitter once cooking is done.
            rest.blenderShake = 0;
            if (scaleUp) {
                // At 0.2 per second, one swing between 0.9 and 1.1 takes 1 second.
                scale += d * SCALE_SPEED;
                if (scale > 1.1f) {
                    scale = 1.1f;
                    scaleUp = false;
                }
            } else {
                scale -= d * SCALE_SPEED;
                if (scale < 0.9f) {
                    scale = 0.9f;
                    scaleUp = true;
                }
            }
        }
    }

    void updateApplianceSpecials() {
        switch (appliance) {
            case 2:
                shakeCD -= delta;
                if (shakeCD < 0) {
                    // A new target between -4 and 4 is chosen every 0.01–0.06 seconds.
                    shakeCD = gen.nextFloat() * 0.05f + 0.01f;
                    targetShake = (gen.nextFloat() - 0.5f) * 2 * 4;
                }

                if (rest.blenderShake < targetShake) {
                    // Moves toward the target at 160 units per second and clamps so it never
                    // overshoots.
                    rest.blenderShake += delta * 160;
                    if (rest.blenderShake > targetShake) {
                        rest.blenderShake = targetShake;
                    }
                } else {
                    rest.blenderShake -= delta * 160;
                    if (rest.blenderShake < targetShake) {
                        rest.blenderShake = targetShake;
                    }
                }

                break;
        }
    }

    public void draw() {
        if (!active) { return; }
        switch (appliance) {
            case 0: drawTimer(636, 382); break;
            case 1: drawTimer(524, 373); break;
            case 2: drawTimer(546, 55); break;
            case 3: drawTimer(751, 196); break;
        }
    }

    public void drawTimer(float x, float y) {
        batch.setColor(1, 1, 1, 0.6f);
        batch.draw(rest.timerOutlineR, x - assets.w(rest.timerOutlineR) / 2, y - assets.h(rest.timerOutlineR) / 2, assets.w(rest.timerOutlineR) / 2, assets.h(rest.timerOutlineR) / 2, assets.w(rest.timerOutlineR), assets.h(rest.timerOutlineR), scale, scale, 0);
        batch.setColor(1, 1, 1, 1);
        // The sprite batch is ended so ShapeRenderer can draw with the same projection, and begun
        // again afterwards so the caller's batch drawing continues.
        batch.end();

        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(5f / 255, 1, 83f / 255, 1);

        if (timer == TOTAL_TIME) {
            shapeRenderer.circle(x, y, 20 * scale, 40);
        } else {
            // Sweeps clockwise from the top by the elapsed fraction, e.g. timer 2.05 of 4.1 gives
            // -180 degrees, a half circle.
            shapeRenderer.arc(x, y, 20 * scale, 90, (timer / TOTAL_TIME) * -360, 40);
        }
        shapeRenderer.end();
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);

        batch.begin();
    }
}
