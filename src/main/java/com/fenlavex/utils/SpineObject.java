/*
 * Wraps a Spine skeleton with an animation state on track 0, and keeps its size and horizontal
 * flip together in the skeleton's scale. Each update advances the state, applies it to the
 * skeleton and recomputes the world transforms. draw renders through the game's shared renderer
 * and batch, and render does both steps. setAnimation, addAnimation and the completion checks all
 * work on track 0, so they share one queue.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.AnimationStateAdapter;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy6.Game;

public class SpineObject {

    Game g;
    Skeleton skel;
    AnimationState state;
    /**
     * Spine's findBone returns null when the skeleton has no bone of that name.
     */
    public Bone rotationBone; // the bone named "rotation", which the pet turns around
    float size = 1;
    boolean flipX;

    public SpineObject(Game game, SkeletonData data) {
        this(game, data, 0, 0, null, 0, null);
    }

    public SpineObject(Game game, SkeletonData data, String animation) {
        this(game, data, 0, 0, animation, 0, null);
    }

    public SpineObject(Game game, SkeletonData data, String animation, float mix, String skin) {
        this(game, data, 0, 0, animation, mix, skin);
    }

    // mix: default crossfade time between any two animations; animation (looped) and skin may be null
    public SpineObject(Game game, SkeletonData data, float x, float y, String animation, float mix, String skin) {
        g = game;
        skel = new Skeleton(data);
        if (skin != null) skel.setSkin(skin);
        skel.setPosition(x, y);
        rotationBone = skel.findBone("rotation");

        AnimationStateData stateData = new AnimationStateData(data);
        // Every change between two animations crossfades over this many seconds unless a pair is
        // given its own time.
        stateData.setDefaultMix(mix);
        state = new AnimationState(stateData);
        if (animation != null) setAnimation(animation, true);
    }

    public void setListener(final SpineListener listener) {
        // Clearing first means the newest SpineListener replaces any earlier one, and any other
        // listener on the state is dropped too.
        state.clearListeners();
        state.addListener(new AnimationStateAdapter() {
            @Override
            public void event(TrackEntry entry, Event event) {
                listener.onEvent(event.getData().getName());
            }
        });
    }

    // keeps playing the animation if it is already the current one and hasn't ended
    public void setAnimation(String name, boolean loop) {
        TrackEntry current = state.getCurrent(0);
        // Calling setAnimation("walk", true) every frame therefore keeps the walk going instead of
        // restarting it at frame 0, while a one-shot animation that has finished does start again.
        if (current != null && current.getAnimation().getName().equals(name) && current.getLoop() == loop
                && (loop || !current.isComplete())) return;
        state.setAnimation(0, name, loop);
    }

    // starts the animation once the ones set before have played
    public void addAnimation(String name, boolean loop) {
        // With nothing on the track, it starts right away.
        state.addAnimation(0, name, loop, 0);
    }

    public void clearAnimations() {
        state.clearTracks();
    }

    public boolean isAnimationActive(String name) {
        TrackEntry current = state.getCurrent(0);
        return current != null && current.getAnimation().getName().equals(name);
    }

    // true when nothing is playing: no animation, or the last non-looping one has ended
    public boolean isComplete() {
        TrackEntry current = state.getCurrent(0);
        // A looping entry never counts as complete, and a queued next entry keeps the track busy.
        return current == null || (!current.getLoop() && current.isComplete() && current.getNext() == null);
    }

    public boolean active() {
        return !isComplete();
    }

    public float getAnimationDuration(String name) {
        // findAnimation returns null for a name the skeleton lacks, so an unknown name throws a
        // NullPointerException here.
        return skel.getData().findAnimation(name).getDuration();
    }

    public Skeleton getSkel() {
        return skel;
    }

    public void setSkin(String skin) {
        skel.setSkin(skin);
    }

    public void setSlotColor(String slot, Color color) {
        // The colour's values are copied into the slot's own colour, so later changes to the
        // argument don't show.
        skel.findSlot(slot).getColor().set(color);
    }

    public void setSize(float size) {
        this.size = size;
        // A negative x scale mirrors the skeleton. setSize and setFlipX both rebuild scaleX from
        // size and flipX, so their order doesn't matter: size 0.36 while flipped gives a scale of
        // -0.36 by 0.36.
        skel.setScale(flipX ? -size : size, size);
    }

    public float getSize() {
        return size;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
        skel.setScaleX(flipX ? -size : size);
    }

    public void setRotation(float angle) {
        skel.getRootBone().setRotation(angle);
    }

    public void setRotation(float angle, String bone) {
        // Throws a NullPointerException for a bone name the skeleton lacks.
        skel.findBone(bone).setRotation(angle);
    }

    public float getRotation(String bone) {
        return skel.findBone(bone).getRotation();
    }

    public void setPosition(float x, float y) {
        skel.setPosition(x, y);
    }

    public void setX(float x) {
        skel.setX(x);
    }

    public void setY(float y) {
        skel.setY(y);
    }

    public float getX() {
        return skel.getX();
    }

    public float getY() {
        return skel.getY();
    }

    public void update(float delta) {
        // The order matters: the state advances in time, then poses the bones, and the world
        // transforms must be rebuilt before drawing.
        state.update(delta);
        state.apply(skel);
        skel.updateWorldTransform();
    }

    public void draw() {
        // Rebuilt here too, so position, size or bone rotations set since the last update show in
        // this frame.
        skel.updateWorldTransform();
        g.renderer.draw(g.b, skel);
    }

    public void render(float delta) {
        update(delta);
        draw();
    }

    // for skeletons with meshes, which only a PolygonSpriteBatch can draw
    public void draw(SpriteBatch batch, PolygonSpriteBatch polyBatch, float delta) {
        update(delta);
        // The sprite batch must be between begin and end when this is called. It is paused so that
        // only one batch draws at a time, then restarted so the caller can keep drawing.
        batch.end();
        polyBatch.begin();
        g.renderer.draw(polyBatch, skel);
        polyBatch.end();
        batch.begin();
    }
}
