/*
 * Enemy that patrols back and forth between startPoint and endPoint and can be knocked off into a
 * spinning flight. update either advances that flight and drops the enemy once it is 200 units
 * outside the camera view, or computes this frame's signed step and checks contact with the
 * player. updateVelocity and moveHorizontal read the delta stored by update, so update must run
 * first in each frame. Touching an invincible player launches the enemy away; touching any other
 * player kills the player.
 */
package com.fenlavex.rooms.platformer.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class HorizontalEnemy extends DynamicObject {
    public boolean moveRight, shell;
    public float velocityY, speed, actualSpeed, startPoint, endPoint, delta;
    public int frame;
    public float frameT, flightVelY, flightVelX, rotation, rotationSpd;
    public boolean moveUp, flying, solid;
    String type;
    public Rectangle boundingBox;

    public HorizontalEnemy(Platformer platformer, MapObject object) {
        super(platformer);
        boundingBox = new Rectangle();
    }

    public void update(float delta) {
        this.delta = delta;
        if(flying) {
            updateFlight();
            checkOutOfBounds();
            return;
        }
        // actualSpeed is a displacement for this frame, not a rate: with speed 120, delta 0.016
        // and moving left, it is -1.92.
        actualSpeed = speed * delta * (moveRight ? 1: -1);
        checkPlayerHorizontalCollision();
    }

    public void updateDeathAnimation() {
        // Gravity is 900 units per second squared (60 * 15); the enemy is deactivated once it has
        // fallen below y = -200.
        velocityY -= delta * 60 * 15;
        boundingBox.y += velocityY * delta;
        if(boundingBox.y < -200) active = false;
    }

    public void updateVelocity() {
        float slowdown;
        float distanceFromEndPoint = dst(endPoint);
        float distanceFromStartPoint = dst(startPoint);
        // Slows the enemy within 35 units of either end, never below 40% of full speed: 14 units
        // away gives 14/35 = 0.4, and 28 units gives 0.8. The endPoint check runs first, so it
        // wins when both ends are close.
        if(distanceFromEndPoint < 35) {
            slowdown = Math.max(0.4f, distanceFromEndPoint/35);
        } else if(distanceFromStartPoint < 35) {
            slowdown = Math.max(0.4f, distanceFromStartPoint/35);
        } else slowdown = 1;

        actualSpeed = speed * delta * (moveRight ? 1: -1) * slowdown;
    }

    void updateFlight() {
        flightVelY -= delta * 60 * 15;
        boundingBox.x += delta * flightVelX;
        boundingBox.y += delta * flightVelY;
        drawOrder = 0;
        rotation += delta * rotationSpd;
    }

    public float dst(float endPoint) {
        return Math.abs(boundingBox.x - endPoint);
    }

    /**
     * Both branches add actualSpeed because its sign already matches the direction. Snapping to
     * the endpoint that was passed keeps a large step from carrying the enemy outside its patrol
     * range before it turns.
     */
    public void moveHorizontal() {
        if(flying) return;
        if(moveRight) {
            boundingBox.x += actualSpeed;
            if(boundingBox.x >= endPoint) {
                boundingBox.x = endPoint;
                moveRight = false;
            }
        } else {
            boundingBox.x += actualSpeed;
            if(boundingBox.x <= startPoint) {
                boundingBox.x = startPoint;
                moveRight = true;
            }
        }
    }

    /**
     * With multi 1, the upward speed is 600–800 and the sideways speed is 800–1000, pointing to
     * the side of petX on which the enemy's center lies. Clearing solid stops any further contact
     * with the player.
     */
    public void destroyed(float multi, float petX) {
        flightVelY = (600+MathUtils.random(200))*multi;
        flightVelX = (800+MathUtils.random(200))*(boundingBox.x + boundingBox.width/2 > petX ? 1 : -1)*multi;
        rotationSpd = (600+MathUtils.random(-100, 100))*multi;
        solid = false;
        flying = true;
        drawOrder = 0;
    }

    private void checkOutOfBounds() {
        float buffer = 200;
        if (boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 - buffer || boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 + buffer || boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 + buffer || boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 - buffer) {
            active = false;
        }
    }

    public void checkPlayerHorizontalCollision() {
        if(Intersector.overlaps(boundingBox, g.player.boundingBox)) {
            // An enemy that is not solid, such as one already knocked off, neither kills the
            // player nor is destroyed by contact.
            if(!solid) return;
            if(g.player.powerUpInvinsibleT > 0) {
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

    public void hit() {

    }
}
