/*
 * Blob fired by a Barnacle. It moves in a straight line at a fixed angle and speed while spinning.
 * It starts fading once it is 400 units from where it was spawned and is removed when it leaves
 * the camera view by more than one blob size. Touching an invincible player knocks it away;
 * otherwise it kills the player.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class BarnacleProjectile extends DynamicObject {

    static final int RIGHT = 0;
    static final int UP = 1;
    static final int LEFT = 2;

    int direction, color;
    float speed, delta, rotation, rotationSpd, angle, alpha, origX, origY;
    float flightVelY, flightVelX;
    boolean flying, fadeOut;
    Circle boundingCircle;

    public BarnacleProjectile(Platformer platformer, float x, float y, float speed, float rotation, float rotationSpd, float angle, int color) {
        super(platformer);
        boundingCircle = new Circle();
        this.speed = speed;
        this.rotation = rotation;
        this.rotationSpd = rotationSpd;
        this.angle = angle;
        this.color = color;
        alpha = 1;
        origX = x;
        origY = y;
        // The collision radius is half the width of the blob's image.
        boundingCircle.set(x, y, a.w(a.snotR[color])/2);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        rotation += delta * rotationSpd;
        // The bounds check runs before the flying branch, so knocked-off blobs are removed once
        // they leave the view.
        checkOutOfBounds();

        if(flying) {
            updateFlight();
            return;
        }

        move();
        checkPlayerCollision();
        checkDistanceTraveled();
        updateAlpha();
    }

    /**
     * There is no gravity in this flight; both velocities stay constant.
     */
    void updateFlight() {
        boundingCircle.x += delta * flightVelX;
        boundingCircle.y += delta * flightVelY;
    }

    private void updateAlpha() {
        if(fadeOut) {
            // At 5 per second, fading from full alpha takes 0.2 seconds, after which the blob is
            // deactivated.
            alpha -= delta*5;
            if(alpha < 0){
                alpha =0;
                active = false;
            }
        }
    }

    private void checkDistanceTraveled() {
        // Measured as a straight line from the spawn point; at speed 300 the blob passes 400 units
        // after about 1.33 seconds.
        if(distance(boundingCircle.x, boundingCircle.y, origX, origY) > 400) fadeOut = true;
    }

    float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx*dx+dy*dy);
    }

    private void checkOutOfBounds() {
        if (boundingCircle.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth /2 - a.w(a.snotR[color]) || boundingCircle.x > g. camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth /2 + a.w(a.snotR[color]) || boundingCircle.y > g. camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight /2 + a.h(a.snotR[color]) || boundingCircle.y < g. camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight /2 - a.h(a.snotR[color])) active = false;
    }

    void move() {
        // The angle is in degrees: 0 moves right and 90 moves up.
        boundingCircle.x += MathUtils.cosDeg(angle) * speed * delta;
        boundingCircle.y += MathUtils.sinDeg(angle) * speed * delta;
    }

    protected void checkPlayerCollision() {
        // A blob that is fading out does no harm.
        if(fadeOut) return;
        if(Intersector.overlaps(boundingCircle, g.player.boundingBox)) {
            if(g.player.powerUpInvinsibleT > 0) {
                destroyed(1f, g.player.skel.getX());
                return;
            }
            g.player.died(false);
        }
    }

    public void destroyed(float multi, float playerX) {
        flightVelY = (600+MathUtils.random(200))*multi;
        // The sideways direction depends only on which side of playerX the blob's center is on.
        flightVelX = (800+MathUtils.random(200))*(boundingCircle.x > playerX ? 1 : -1)*multi;
        flying = true;
    }

    @Override
    public void draw() {
        b.setColor(1, 1, 1, alpha);
        b.draw(a.snotR[color], boundingCircle.x - a.w(a.snotR[color])/2, boundingCircle.y - a.h(a.snotR[color])/2, a.w(a.snotR[color])/2, a.h(a.snotR[color])/2, a.w(a.snotR[color]), a.h(a.snotR[color]), 1, 1, rotation);
        b.setColor(1, 1, 1, 1);
    }

    @Override
    public void drawDebug() {
        debug.circle(boundingCircle.x, boundingCircle.y, boundingCircle.radius);
    }
}
