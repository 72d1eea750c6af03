/*
 * Tracks a draggable object's position and its origin. The caller calls startDraging when a touch
 * grabs the object, then calls update each frame with the touch point. While dragging, the object
 * follows the touch, and on the frame the touch ends it reports the drop point to the listener.
 * After that it eases back to orig until it arrives and atOrigin is set. draw renders a region at
 * the position, by default rotated and scaled around the region's centre.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.moy6.Game;

//Object the player picks up and drags around; when let go it goes back to its origin
public class DragableObject extends BaseClass {
    protected static final float RETURN_EASE = 8;
    protected static final float SHADOW_DISTANCE = 60;

    Vector2 pos = new Vector2(), orig = new Vector2();
    DragableListener listener;
    public boolean draging, atOrigin = true;
    boolean active;
    /**
     * The return speed, in units per second, is capped by returnSpeed and never drops below
     * minReturnSpeed.
     */
    float returnSpeed = 1000, minReturnSpeed = 100;

    public DragableObject(Game game) {
        super(game);
    }

    public DragableObject(Game game, float x, float y) {
        super(game);
        pos.set(x, y);
        orig.set(x, y);
    }

    public void setListener(DragableListener listener) {
        this.listener = listener;
    }

    public void update(float delta, float x, float y, boolean isTouched) {
        if (draging) {
            pos.set(x, y);
            // Clearing draging first means the release is reported only once.
            if (!isTouched) {
                draging = false;
                if (listener != null) listener.releasedObject(pos.x, pos.y);
            }
            return;
        }
        // A resting object does no work until it is dragged or given a new origin.
        if (atOrigin) return;

        //Go back to the origin, slowing down when getting close
        float dist = pos.dst(orig);
        // Speed shrinks with distance: 50 away gives 50 * 8 = 400 per second, and 5 away gives 40,
        // which is raised to the 100 floor so it still arrives soon.
        float speed = Math.max(Math.min(returnSpeed, dist * RETURN_EASE), minReturnSpeed);
        // Snaps when this frame's step would reach or pass the origin, which also avoids dividing
        // by a zero distance.
        if (dist <= speed * delta) {
            pos.set(orig);
            atOrigin = true;
        } else {
            // Lerping by speed * delta / dist moves exactly speed * delta along the straight line
            // to the origin.
            pos.lerp(orig, speed * delta / dist);
        }
    }

    public void startDraging() {
        draging = true;
        atOrigin = false;
    }

    public boolean draging() {
        return draging;
    }

    public boolean atOrigin() {
        return atOrigin;
    }

    //Back at the origin, arriving there on the next update
    public void reset() {
        draging = false;
        // Clearing atOrigin makes the next update find a distance of 0 and set it again.
        atOrigin = false;
        pos.set(orig);
    }

    //Moves both the object and its origin there at once
    public void forcePosition(float x, float y) {
        orig.set(x, y);
        pos.set(x, y);
        atOrigin = true;
    }

    public void setPosition(float x, float y) {
        pos.set(x, y);
    }

    public void setOrig(float x, float y) {
        orig.set(x, y);
        // Cleared so the following updates move the object to the new origin.
        atOrigin = false;
    }

    public void setReturnSpeed(float returnSpeed) {
        this.returnSpeed = returnSpeed;
    }

    public void setMinReturnSpeed(float minReturnSpeed) {
        this.minReturnSpeed = minReturnSpeed;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean active() {
        return active;
    }

    //True when the object rests at (or is about to reach) its origin
    public boolean shouldGrowShadow() {
        // Within 60 units of the origin and not held.
        return !draging && pos.dst(orig) < SHADOW_DISTANCE;
    }

    public float getX() {
        return pos.x;
    }

    public float getY() {
        return pos.y;
    }

    public float getOrigX() {
        return orig.x;
    }

    public float getOrigY() {
        return orig.y;
    }

    public void draw(TextureRegion region, float scale, float rotation) {
        draw(region, 0, 0, scale, rotation);
    }

    public void draw(TextureRegion region, float offsetX, float offsetY, float scale, float rotation) {
        draw(region, offsetX, offsetY, scale, rotation, a.w(region) / 2, a.h(region) / 2);
    }

    public void draw(TextureRegion region, float offsetX, float offsetY, float scale, float rotation,
                     float originX, float originY) {
        // Subtracting the origin point puts it at pos, so scale and rotation turn around that
        // point.
        b.draw(region, pos.x + offsetX - originX, pos.y + offsetY - originY, originX, originY,
                a.w(region), a.h(region), scale, scale, rotation);
    }
}
