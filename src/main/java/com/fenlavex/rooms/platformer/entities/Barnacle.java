/*
 * Stationary enemy that spins a snot blob above itself and fires it off as a BarnacleProjectile.
 * Once the cooldown has run out, the spin accelerates each frame. When the acceleration passes
 * 1300, the fire animation is played, and that animation's "fire" event calls shootFireball, which
 * spawns the projectile and restarts the cooldown. The level number raises the projectile speed
 * and spin rate and shortens the cooldown.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.VerticalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Barnacle extends VerticalEnemy {

    static final int RIGHT = 0;
    static final int UP = 1;
    static final int LEFT = 2;

    float fireballAngle, fireballAcc, cooldown, cooldownT, fireballRot;
    Skeleton skel;
    AnimationState state;
    float WIDTH = 35, HEIGHT = 48;
    int color;
    boolean fireAnimationStarted;

    public Barnacle(Platformer platformer, MapObject object) {
        super(platformer, object);

        Rectangle rect = ((RectangleMapObject) object).getRectangle();
        // Centers the 35-wide box on the first tile of the map object, with its bottom at the
        // object's y.
        boundingBox.set(rect.x + platformer.mapLayer.getTileWidth()/2 - WIDTH/2, rect.y, WIDTH, HEIGHT);
        // Speed grows by 3 per level from 220 and is capped at 300, which is first exceeded at
        // level 27 (220 + 81 = 301).
        speed = 220 + platformer.level * 3;
        if(speed > 300) speed = 300;
        fireballAngle = Float.parseFloat(object.getProperties().get("angle", String.class));
        // The map's cooldown gets random jitter of -0.2 to +0.4 and loses 0.1 per level, with a
        // floor of 1.2 seconds. For example, cooldown "3" at level 10 gives 2.0 plus the jitter.
        cooldown = Float.parseFloat(object.getProperties().get("cooldown", String.class)) + MathUtils.random(-0.2f, 0.4f) - platformer.level*0.1f;
        if(cooldown < 1.2f) cooldown = 1.2f;

        // skin index per level type
        if(platformer.levelType == 1) {
            color = 1;
        } else if(platformer.levelType == 0) {
            color = 0;
        } else if(platformer.levelType == 2) {
            color = 3;
        } else if(platformer.levelType == 3) {
            color = 2;
        }

        skel = new Skeleton(a.barnacleData);
        // Skin names are the color index written as a string.
        skel.setSkin(Integer.toString(color));
        skel.setSlotsToSetupPose();
        skel.findBone("root").setScaleX(0.9f);
        skel.findBone("root").setScaleY(0.9f);
        skel.setX(boundingBox.x + WIDTH/2);
        skel.setY(boundingBox.y);

        // Short mixes between the idle animation "0" and the fire animation "1" smooth the switch
        // in both directions.
        AnimationStateData snotData = new AnimationStateData(a.barnacleData);
        snotData.setMix("0", "1", 0.1f);
        snotData.setMix("1", "0", 0.1f);

        state = new AnimationState(snotData);
        state.setAnimation(0, "0", true);
        // The projectile is spawned from the animation's "fire" event, so the moment of the shot
        // follows the animation rather than update.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                if(event.getData().getName().equals("fire")) {
                    shootFireball();
                }
            }
        });
    }

    public void update(float delta) {
        // The animation state is still updated while the barnacle is flying, so it keeps animating
        // after being knocked off.
        super.update(delta);
        this.delta = delta;

        state.update(delta);
        if(flying) return;

        actualSpeed = MathUtils.ceil(speed * delta) * (moveUp ? 1: -1);

        if(cooldownT > 0) {
            cooldownT -= delta;
        }
        // While ready, the spin acceleration grows by 650 per second times a multiplier of 1 +
        // 0.07 * level, capped at 2.5 from level 22 on. At level 0 the acceleration reaches 1300
        // after about 2 seconds.
        if(cooldownT <= 0) {
            float rotationSpeedMulti = 1 + 0.07f*g.level;
            if(rotationSpeedMulti > 2.5f) rotationSpeedMulti = 2.5f;
            fireballAcc += 650f * delta * rotationSpeedMulti; // accelerate
            fireballRot +=  fireballAcc * delta;
        }
        // fireAnimationStarted makes sure the fire animation is queued only once per cycle; the
        // looping idle animation is queued to follow it.
        if(fireballAcc > 1300 && !fireAnimationStarted) {
            fireAnimationStarted = true;
            state.setAnimation(0, "1", false);
            state.addAnimation(0, "0", true,0);
        }

        checkPlayerCollision();
    }

    void shootFireball() {
        // If the blob's center lies more than one blob size outside the camera view, no projectile
        // is made, but the spin and cooldown still reset as they would after a real shot.
        if(boundingBox.x + WIDTH/2 < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth /2- a.w(a.snotR[color])
                || boundingBox.x + WIDTH/2 > g. camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth /2 + a.w(a.snotR[color])
                || boundingBox.y + 55+ a.h(a.snotR[color])/2 > g. camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight /2+ a.h(a.snotR[color])
                || boundingBox.y + 55+ a.h(a.snotR[color])/2 < g. camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight /2- a.h(a.snotR[color])) {
            fireballAcc = 0;
            fireAnimationStarted = false;
            cooldownT = cooldown;
            return;
        }
        // An angle of -1 means aim at the player. atan2 of barnacle minus player gives the
        // direction from the player to the barnacle, and adding 180 degrees turns it toward the
        // player; 57.295776 converts radians to degrees.
        if(fireballAngle == -1) {
            float angle = MathUtils.atan2(boundingBox.y + 55+ a.h(a.snotR[color])/2 - g.player.skel.getY(), boundingBox.x + WIDTH/2 - g.player.skel.getX());
            float angleDeg = angle * 57.295776f + 180;
            // The projectile takes the current spin angle and spin acceleration as its starting
            // rotation and rotation speed.
            g.objects.add(new BarnacleProjectile(g, boundingBox.x + WIDTH/2, boundingBox.y + 55+ a.h(a.snotR[color])/2, speed, fireballRot, fireballAcc, angleDeg, color));
        } else {
            g.objects.add(new BarnacleProjectile(g, boundingBox.x + WIDTH/2, boundingBox.y + 55+ a.h(a.snotR[color])/2, speed, fireballRot, fireballAcc, fireballAngle, color));
        }
        g.playSound(a.fireballS, 0.4f);
        fireballAcc = 0;
        cooldownT = cooldown;
        fireAnimationStarted = false;
    }

    public void destroyed(float multi, float petX) {
        super.destroyed(multi, petX);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
        g.playSound(a.barnacle_deathS, 1f);
    }

    @Override
    public void draw() {
        if(rotation > 0) skel.findBone("root").setRotation(rotation);
        // The blob is drawn only during the last second of the cooldown and once ready, fading in
        // as it goes: cooldownT 0.25 gives alpha 0.75.
        if(cooldownT <= 1 && !flying) {
            if(cooldownT > 0) {
                float alpha = 1-cooldownT;
                b.setColor(1, 1, 1, alpha);
            }
            b.draw(a.snotR[color], boundingBox.x + WIDTH/2 - a.w(a.snotR[color])/2, boundingBox.y + 55, a.w(a.snotR[color])/2, a.h(a.snotR[color])/2, a.w(a.snotR[color]), a.h(a.snotR[color]), 1, 1, fireballRot);
            // Resets the batch color so later draws are not faded.
            b.setColor(1, 1, 1, 1);
        }

        // The skeleton is moved to the box every frame, so it follows the box while flying.
        skel.setX(boundingBox.x + WIDTH/2);
        skel.setY(boundingBox.y);
        state.apply(skel);
        skel.updateWorldTransform();
        g.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
