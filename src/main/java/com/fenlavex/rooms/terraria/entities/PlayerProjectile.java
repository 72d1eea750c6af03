/*
 * Projectile launched from a point at an angle in degrees. Each update moves it 600 units per
 * second along that angle, starts a fade once it is more than 600 units from its origin,
 * deactivates it when alpha reaches zero, and destroys a destructible tile under its centre. After
 * destroyed is called it moves in a straight line with the velocities set there, skipping normal
 * movement, fading and tile checks.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class PlayerProjectile extends DynamicObject {

    final static int RIGHT = 0;
    final static int UP = 1;
    final static int LEFT = 2;

    Circle bounds = new Circle();

    float speed;

    float delta;

    int direction;

    float angle;

    float rotation;

    float rotationSpd;

    float alpha;

    boolean fadeOut;

    float origX;
    float origY;

    //STILL FALLING
    boolean flying;
    float flightVelX;
    float flightVelY;

    int color;

    public PlayerProjectile(Terraria terraria, float x, float y, float angle) {
        super(terraria);
        this.angle = angle;
        alpha = 1;
        rotationSpd = 100;
        speed = 600;
        origX = x;
        origY = y;
        bounds.x = x;
        bounds.y = y;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        // Rotation keeps advancing in every state, including flight.
        rotation += delta * rotationSpd;

        checkOutOfBounds();
        // In flight the projectile only drifts, so it never fades or hits tiles.
        if(flying) {
            updateFlight();
            return;
        }
        move();
        checkDistanceTraveled();
        updateAlpha();
        checkCollision();
    }

    void checkCollision() {

        for(DynamicObject dy : g.objects){

        }

        // Only the tile under the circle's centre is tested.
        int tileX = g.th.getTileXFromPosX(bounds.x);
        int tileY = g.th.getTileYFromPosY(bounds.y);

        //destroy destructible blocks
        if(g.th.tileContainsProperty(tileX, tileY, "destructible")){
            g.destroyBlock(tileX, tileY, g.boxScatterR, 0.8f);
        }

    }

    void updateFlight() {
        bounds.x += flightVelX * delta;
        bounds.y += flightVelY * delta;
    }

    private void updateAlpha() {
        if (fadeOut) {
            // From full alpha the fade lasts 0.2 seconds.
            alpha -= 5 * delta;
            if (alpha < 0) {
                alpha = 0;
                active = false;
            }
        }
    }

    private void checkOutOfBounds() {
    }

    private void checkDistanceTraveled() {
        if (distance(bounds.x, bounds.y, origX, origY) > 600) {
            fadeOut = true;
        }
    }

    float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    void move() {
        bounds.x += speed * MathUtils.cosDeg(angle) * delta;
        bounds.y += speed * MathUtils.sinDeg(angle) * delta;
    }

    /**
     * Vertical speed is 600 to 800 and horizontal 800 to 1000, both times scale, with x pointing
     * away from playerX; e.g. scale 0.5 and bounds.x greater than playerX gives x speed 400 to
     * 500.
     */
    public void destroyed(float scale, float playerX) {
        float yVel = 600 + MathUtils.random(200);
        yVel *= scale;
        float xVel = 800 + MathUtils.random(200);
        xVel *= scale;
        xVel *= bounds.x > playerX ? 1 : -1;
        flightVelX = xVel;
        flightVelY = yVel;
        flying = true;
    }

    @Override
    public void draw() {
        b.setColor(1, 1, 1, alpha);
        b.setColor(1, 1, 1, 1);

    }

    @Override
    public void drawDebug() {
        debug.circle(bounds.x, bounds.y, bounds.radius);
    }
}
