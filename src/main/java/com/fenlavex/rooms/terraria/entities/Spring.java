/*
 * Spring pad placed from a map rectangle with a fixed 70 by 35 box and a force read from its
 * properties. hit starts a timer that update drives from 0 to 1 in half a second, then lowers at 3
 * per second. draw scales the coil and raises the board by that value, using an elastic ease while
 * activated.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class Spring extends DynamicObject {

    public boolean activated;

    public Rectangle boundingBox = new Rectangle();

    public float force;

    String type;

    public Spring(Terraria terraria, MapObject object) {
        super(terraria);
        Rectangle dimensions = ((RectangleMapObject)object).getRectangle();
        boundingBox.set(dimensions.x, dimensions.y, 70, 35);
        force = Float.parseFloat(object.getProperties().get("force", String.class));
    }

    float timer;

    float delta;

    @Override
    public void update(float delta) {
        this.delta = delta;
        updateAnimation();
    }

    public void hit(){
        activated = true;
    }

    /**
     * Elastic ease-out with period 0.3 and amplitude 1; asin(1) gives s = 0.075, and the damped
     * sine plus 1 overshoots above 1 between the fixed ends 0 and 1.
     */
    final float computeSpring (float t) {
        float p = 0.3f;
        float a = 1;
        if (t == 0) return 0;
        if (t == 1) return 1;
        float s = p / (2 * MathUtils.PI) * (float)Math.asin(1 / a);
        return (a * (float)Math.pow(2, -10 * t) * (float)Math.sin((t - s) * (2 * MathUtils.PI) / p) + 1);
    }

    void updateAnimation() {
        if(activated){
            timer += delta * 2;
            // Reaching 1 ends activation, so the timer starts falling next frame.
            if(timer > 1) {
                timer = 1;
                activated = false;
            }
        } else {
            if(timer > 0){
                timer -= delta * 3;
            }
        }
    }

    @Override
    public void draw() {
        float spring = computeSpring(timer);
        // When not activated the timer is used directly, giving a linear return.
        if(!activated){
            spring = timer;
        }
        //Spring
        b.draw(a.springR, boundingBox.x + 6, boundingBox.y, a.w(a.springR), a.h(a.springR) *
                (0.4f + 0.6f * spring));
        //Board
        b.draw(a.springBoardR, boundingBox.x, boundingBox.y + 12 + 0.6f * a.h(a.springR) * spring,
                a.w(a.springBoardR), a.h(a.springBoardR));
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
