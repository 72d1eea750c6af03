/*
 * A ground enemy built from a rectangular map object and drawn as a Spine skeleton. It walks back
 * and forth across the rectangle. At each end it snaps to the edge, drops its acceleration to 0
 * and plays "jump" with "walking" queued after it. The direction flips only when the animation
 * fires a "flip" event. hit stops and un-solids it and plays "dead". That animation's "dead" event
 * lowers targetAlpha, so update fades it out and deactivates it. While walking, the animation time
 * scales with distance moved.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

//Walks in a straight line between two points.

public class Elephant extends HorizontalEnemy {
    //Size
    float WIDTH = 45;
    float HEIGHT = 50;

    float targetAlpha, alpha;

    Bone rootBone;

    Skeleton skel;
    AnimationState state;
    float acc;

    public Elephant(Platformer game, MapObject elephant) {
        super(game, elephant);
        Rectangle rectangle = ((RectangleMapObject) elephant).getRectangle();
        startPoint = rectangle.x;
        // Subtracting WIDTH keeps the box's right edge inside the rectangle. For example, x=100
        // and width=300 give start 100 and end 355.
        endPoint = rectangle.x + rectangle.width - WIDTH;
        boundingBox.set(rectangle.x, rectangle.y, WIDTH, HEIGHT);
        // parseFloat throws if "speed" is absent. For example, speed "60" at level 3 gives 66–71,
        // capped at 200.
        speed = Float.parseFloat(elephant.getProperties().get("speed", String.class)) + MathUtils.random(5f) + g.level * 2;
        if (speed > 200) speed = 200;
        targetAlpha = 1;
        alpha = 1;

        skel = new Skeleton(a.elephantData);
        // Any other levelType leaves the skin unset.
        if (g.levelType == 1) skel.setSkin("3");
        else if (g.levelType == 0) skel.setSkin("0");
        else if (g.levelType == 2) skel.setSkin("2");
        else if (g.levelType == 3) skel.setSkin("1");
        skel.setSlotsToSetupPose();
        // The skeleton is anchored at the bottom centre of the box. draw repeats this every frame
        // because the box moves.
        skel.setX(boundingBox.x + boundingBox.width / 2);
        skel.setY(boundingBox.y);
        skel.findBone("root").setScaleX(.9f);
        skel.findBone("root").setScaleY(.9f);


        AnimationStateData data = new AnimationStateData(a.elephantData);  // Defines mixing (crossfading) between animations.
        // 0.1 s crossfades, so switching into death or a jump does not pop.
        data.setMix("walking", "dead", 0.1f);
        data.setMix("jump", "dead", 0.1f);
        data.setMix("walking", "jump", 0.1f);
        state = new AnimationState(data);    // Holds the animation state for a skeleton (current animation, time, etc).
        state.setAnimation(0, "walking", true);

        // Turning is driven by the animation data. moveHorizontal only starts the jump, and the
        // "flip" event reverses moveRight.
        state.addListener(new AnimationState.AnimationStateAdapter() {    // Event handling for all animations.
            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                String sound = event.getData().getName();
                if (sound.equals("dead")) {
                    targetAlpha = 0;
                }
                if (sound.equals("flip")) {
                    moveRight = !moveRight;
                }

            }
        });
        rootBone = skel.findBone("root");
        solid = true;
    }

    @Override
    public void hit() {
        //Dead
        solid = false;
        // With solid false, moveHorizontal skips all movement from now on.
        speed = 0;
        g.playSound(a.elephantHitS, 1);
        state.clearTracks();
        state.setAnimation(0, "dead", false);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 100);
    }

    boolean anim(String name) {
        // Track 0 can be empty, for example after clearTracks, so it is checked before the name.
        if (state.getCurrent(0) == null) return false;
        return state.getCurrent(0).getAnimation().getName().equals(name);
    }

    @Override
    public void moveHorizontal() {
        // No movement during a jump or after death.
        if (!anim("jump") && solid) {
            if (acc < 1) {
                // Ramps from 0 to full speed over 0.5 s after each turn.
                acc += delta * 2;
                if (acc > 1) acc = 1;
            }

            // Displacement for this frame, signed by direction. For example, speed 100, delta
            // 0.016 and acc 1 give 1.6 units.
            actualSpeed = speed * delta * (moveRight ? 1 : -1) * acc;
            if (moveRight) {
                boundingBox.x += actualSpeed;
                if (boundingBox.x >= endPoint) {
                    if (!anim("jump")) {
                        // Clamps to the end, resets acc so walking restarts slowly, and loops
                        // "walking" once the jump finishes.
                        boundingBox.x = endPoint;
                        acc = 0;
                        state.setAnimation(0, "jump", false);
                        state.addAnimation(0, "walking", true, 0);
                    }
                }
            } else {
                boundingBox.x += actualSpeed;
                if (boundingBox.x <= startPoint) {
                    if (!anim("jump")) {
                        boundingBox.x = startPoint;
                        acc = 0;
                        state.setAnimation(0, "jump", false);
                        state.addAnimation(0, "walking", true, 0);
                    }

                }
            }

        }
    }


    @Override
    public void update(float delta) {
        super.update(delta);
        if (anim("walking")) {
            // For example, actualSpeed 1.6 and delta 0.016 advance the walk by about 0.018 s.
            // Right after a turn, with acc near 0, the legs barely move.
            state.update(Math.abs(actualSpeed) * delta * 0.7f);
        } else {
            state.update(delta);
        }

        // While flying, only the base update and the animation run. Walking and fading are
        // skipped.
        if (flying) {
            return;
        }

        moveHorizontal();
        // This only fires after the "dead" event sets targetAlpha to 0. At 1 per second, the fade
        // takes about 1 s.
        if (alpha > targetAlpha) {
            alpha -= delta;
            if (alpha < 0) {
                alpha = 0;
                active = false;
            }
        }


    }

    @Override
    public void destroyed(float bulletX, float bulletY) {
        super.destroyed(bulletX, bulletY);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 100);
        g.playSound(a.elephant_deathS, 1);
    }

    @Override
    public void draw() {
        skel.getColor().a = alpha;
        // Mirrors the skeleton when moving right.
        skel.setScaleX(moveRight ? -1 : 1);
        if (rotation != 0 && rootBone != null) rootBone.setRotation(rotation);
        skel.setY(boundingBox.y);
        skel.setX(boundingBox.x + boundingBox.width / 2);
        // The state must be applied and the world transform updated before rendering, or the
        // previous pose is drawn.
        state.apply(skel);
        skel.updateWorldTransform();
        g.renderer.draw(b, skel);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }


}
