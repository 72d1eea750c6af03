/*
 * A jumping enemy built from a rectangular map object. It rises and falls through moveGravity,
 * with jumpSpeed taken from its rectangle's height. update moves it, checks for player collision
 * and flips between two frames, unless flying is set. draw tilts it from velocityY and picks a
 * colour set from levelType. destroyed adds 50 score and plays a sound.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.VerticalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

//Basic enemy
public class Fish extends VerticalEnemy {
    //Size
    float WIDTH = 35;
    float HEIGHT = 35;
    //Angle
    float rotation;

    int frame;
    float frameT;

    public Fish(Platformer game, MapObject fish) {
        super(game, fish);
        Rectangle rectangle = ((RectangleMapObject) fish).getRectangle();
        startPoint = rectangle.y;
        // The top stop uses the sprite's height, not HEIGHT. For example, a height of 300 and a
        // sprite 40 tall give a 260-unit rise.
        endPoint = rectangle.y + rectangle.height - a.h(a.fishR[0]);
        boundingBox.set(rectangle.x + g.mapLayer.getTileWidth() / 2 - WIDTH / 2, rectangle.y, WIDTH, HEIGHT);
        float distance = endPoint - startPoint;
        affectedByGravity = true;
        drawOrder = -1;
        jumpSpeed = (float) Math.sqrt(distance * 60);
    }

    @Override
    public void destroyed(float bulletX, float bulletY) {
        super.destroyed(bulletX, bulletY);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
        g.playSound(a.deathS, 1);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (flying) {
            return;
        }
        moveGravity();
        checkPlayerCollision();
        updateFrame();
    }

    void updateFrame() {
        // Grows with speed rather than time. At velocityY 100 it adds 0.05 per update, so it flaps
        // every 4 updates. Near the top of the jump it barely flaps.
        frameT += Math.abs(velocityY * 0.0005f);
        if (frameT > 0.15f) {
            frameT = 0;
            frame++;
            // Toggles between frames 0 and 1, so each fish array needs two regions.
            if (frame > 1) frame = 0;
        }
    }

    @Override
    public void draw() {
        // Rising: velocityY 50 gives -40°, and 90 or more gives 0°. Falling: -100 gives -150°,
        // clamped at -180°. The angle therefore stays within 0 to -180.
        if (velocityY > 0) {
            rotation = velocityY - 90;
            if (rotation > 0) {
                rotation = 0;
            }
        } else {
            rotation = velocityY * .6f - 90;
            if (rotation < -180) {
                rotation = -180;
            }
        }
        TextureRegion[] fish = a.fishR;
        // Red for levelType 1, teal for 3, and the default set otherwise.
        if (g.levelType == 1) fish = a.fishRedR;
        else if (g.levelType == 3) fish = a.fishTealR;
        // Sizes and origin come from fishR[0] for every colour set.
        b.draw(fish[frame], boundingBox.x - a.w(a.fishR[0]) / 2 + boundingBox.width / 2, boundingBox.y - a.h(a.fishR[0]) / 2 + boundingBox.height / 2, a.w(a.fishR[0]) / 2, a.h(a.fishR[0]) / 2, a.w(a.fishR[0]), a.h(a.fishR[0]), .8f, .8f, rotation);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
