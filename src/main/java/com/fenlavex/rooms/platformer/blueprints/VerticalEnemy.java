/*
 * Base for enemies that move vertically, hopping up from startPoint under gravity, with the same
 * knocked-off spinning flight used by the horizontal enemy. Here update only advances that flight
 * and removes the enemy once it is 200 units outside the camera view. Subclasses add their own
 * behaviour and call checkPlayerCollision themselves.
 */
package com.fenlavex.rooms.platformer.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class VerticalEnemy extends DynamicObject {
    public float velocityY, startPoint, endPoint, delta;
    public float jumpSpeed, speed;
    /**
     * Unlike the horizontal enemy, actualSpeed here holds a whole number of units.
     */
    public int frame, actualSpeed;
    public float frameT, flightVelY, flightVelX, rotation, rotationSpd;
    public boolean moveUp, flying, collidable, affectedByGravity, shell;
    String type;
    public Rectangle boundingBox;

    public VerticalEnemy(Platformer platformer, MapObject object) {
        super(platformer);
        boundingBox = new Rectangle();
        collidable = true;
    }

    protected void moveGravity() {
        // Velocity falls by 120 per second, and position advances four times velocity * delta. On
        // reaching startPoint the enemy snaps back to it and is relaunched at jumpSpeed, which
        // gives a repeating hop.
        velocityY -= delta * 4 * 30;
        boundingBox.y += velocityY * delta * 4;
        if (boundingBox.y <= startPoint) {
            boundingBox.y = startPoint;
            velocityY = jumpSpeed;
        }
    }

    public void update(float delta) {
        this.delta = delta;
        if(flying) {
            updateFlight();
            checkOutOfBounds();
            return;
        }
    }

    void updateFlight() {
        flightVelY -= delta * 60 * 15;
        boundingBox.x += delta * flightVelX;
        boundingBox.y += delta * flightVelY;
        rotation += delta * rotationSpd;
    }

    /**
     * Same launch numbers as the horizontal enemy: with multi 1, an upward speed of 600–800 and a
     * sideways speed of 800–1000 away from petX. collidable is left unchanged.
     */
    public void destroyed(float multi, float petX) {
        flightVelY = (600+MathUtils.random(200))*multi;
        flightVelX = (800+MathUtils.random(200))*(boundingBox.x + boundingBox.width/2 > petX ? 1 : -1)*multi;
        drawOrder = 0;
        rotationSpd = (600+MathUtils.random(-100, 100))*multi;
        flying = true;
    }

    private void checkOutOfBounds() {
        float buffer = 200;
        if (boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 - buffer || boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 + buffer || boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 + buffer || boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 - buffer) {
            active = false;
        }
    }

    /**
     * No solid flag is checked here, so every overlap either destroys the enemy or kills the
     * player.
     */
    protected void checkPlayerCollision() {
        if(Intersector.overlaps(boundingBox, g.player.boundingBox)) {
            if (g.player.powerUpInvinsibleT > 0) {
                destroyed(1f, g.g.pet.spine.getSkel().getX());
                return;
            }
            g.player.died(false);
        }
    }

    @Override
    public void draw() {

    }

    @Override
    public void drawDebug() {

    }
}
