/*
 * A hazard built from a rectangular map object that is centred on the map's tile width. It
 * launches with jumpSpeed from the height of its rectangle and, with gravity on, moves through
 * moveGravity. update spins it at 300° per second and checks for player collision, unless flying
 * is set. It is drawn as a large rotating sprite with two small sprites orbiting it.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.VerticalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

//Jumps vertically between two points.
public class Fireball extends VerticalEnemy {
    //Size
    float WIDTH = 26;
    float HEIGHT = 26;

    //Angle
    float rotation;

    public Fireball(Platformer game, MapObject fireball) {
        super(game, fireball);
        Rectangle rectangle = ((RectangleMapObject) fireball).getRectangle();
        startPoint = rectangle.y;
        // WIDTH equals HEIGHT here, so the box's top stops at the rectangle's top. For example,
        // y=0 and height 226 give end 200.
        endPoint = rectangle.y + rectangle.height - WIDTH;
        // Centres the 26-wide box on one map tile width from the rectangle's left edge.
        boundingBox.set(rectangle.x + g.mapLayer.getTileWidth() / 2 - WIDTH / 2, rectangle.y, WIDTH, HEIGHT);
        float distance = endPoint - startPoint;
        affectedByGravity = true;
        drawOrder = -1;
        // With distance 200, this gives sqrt(12000) ≈ 109.5.
        jumpSpeed = (float) Math.sqrt(distance * 60);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (flying) {
            return;
        }
        // Never wrapped; the degree-based sine and cosine accept any angle.
        rotation += delta * 300;
        moveGravity();
        checkPlayerCollision();
    }

    public void hit() {
    }

    @Override
    public void destroyed(float bulletX, float bulletY) {
        super.destroyed(bulletX, bulletY);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
        g.playSound(a.deathS, 1);
    }

    @Override
    public void draw() {
        // The main sprite is centred on the box, scaled to 0.8 and rotated by rotation.
        b.draw(a.fireballR, boundingBox.x - a.w(a.fireballR) / 2 + boundingBox.width / 2, boundingBox.y - a.h(a.fireballR) / 2 + boundingBox.height / 2, a.w(a.fireballR) / 2, a.h(a.fireballR) / 2, a.w(a.fireballR), a.h(a.fireballR), .8f, .8f, rotation);
        // Ranges from 0.8 to 1.0, so the orbit radius pulses between 20 and 25 units.
        float lengthMod = Math.abs(MathUtils.cosDeg(rotation)) * 0.2f + 0.8f;
        // The satellites orbit against the spin at 1.5× its rate.
        float circleX = MathUtils.cosDeg(-rotation * 1.5f) * 25 * lengthMod;
        float circleY = MathUtils.sinDeg(-rotation * 1.5f) * 25 * lengthMod;
        b.draw(a.fireballR, boundingBox.x - a.w(a.fireballR) / 2 + boundingBox.width / 2 + circleX, boundingBox.y - a.h(a.fireballR) / 2 + boundingBox.height / 2 + circleY, a.w(a.fireballR) / 2, a.h(a.fireballR) / 2, a.w(a.fireballR), a.h(a.fireballR), .3f, .3f, rotation * -2);
        // (-rotation + 90) × 1.5 puts this satellite 135° ahead of the first.
        circleX = MathUtils.cosDeg((-rotation + 90f) * 1.5f) * 25 * lengthMod;
        circleY = MathUtils.sinDeg((-rotation + 90f) * 1.5f) * 25 * lengthMod;
        b.draw(a.fireballR, boundingBox.x - a.w(a.fireballR) / 2 + boundingBox.width / 2 + circleX, boundingBox.y - a.h(a.fireballR) / 2 + boundingBox.height / 2 + circleY, a.w(a.fireballR) / 2, a.h(a.fireballR) / 2, a.w(a.fireballR), a.h(a.fireballR), .3f, .3f, rotation * -2);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
