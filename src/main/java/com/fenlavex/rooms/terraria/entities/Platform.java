/*
 * Moving platform built from a rectangular map object. The constructor reads tile count, axis,
 * start offset and speed from string properties and derives a travel range. Each update moves the
 * platform back and forth inside that range, pushes the player out of any overlap and, when
 * movePlayer is set, carries the player by the same step. Drawing builds the platform from end and
 * middle texture regions.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class Platform extends DynamicObject{

    int tile_width;
    TextureRegion[] texture;
    public boolean moveUp;
    public boolean moveRight;
    public boolean movePlayer;
    public Rectangle boundingBox = new Rectangle();
    float startPoint;
    float endPoint;
    public boolean horizontal;
    public boolean onPlatform;
    float speed;
    int actualSpeed;

    public Platform(Terraria terraria, MapObject object, TextureRegion[] texture) {
        super(terraria);

        this.texture = texture;

        Rectangle dimensions = ((RectangleMapObject)object).getRectangle();

        tile_width = Integer.parseInt(object.getProperties().get("tile_width", String.class));

        horizontal = Boolean.parseBoolean(object.getProperties().get("horizontal", String.class));

        int offset = Integer.parseInt(object.getProperties().get("start_offset", String.class));

        if(horizontal){
            startPoint = dimensions.x;
            // The horizontal end point is the rectangle's right edge minus the platform's own
            // width, so the platform never leaves it; e.g. x 0, width 640, 3 tiles 64 wide gives
            // 640 - 192 = 448.
            endPoint = dimensions.x + dimensions.width - tile_width * terraria.mapLayer.getTileWidth();
        } else {
            startPoint = dimensions.y;
            // Vertical travel stops 35 below the rectangle top, which is the platform's box
            // height.
            endPoint = dimensions.y + dimensions.height - 35;
        }

        // The box is 35 high and sits 35 above the rectangle origin; the start offset shifts it by
        // whole tiles along the travel axis.
        if(horizontal){
            boundingBox.set(dimensions.x + offset * terraria.mapLayer.getTileWidth(), dimensions.y + 35, tile_width * terraria.mapLayer.getTileWidth(), 35);
        } else {
            boundingBox.set(dimensions.x, dimensions.y + 35 + offset * terraria.mapLayer.getTileHeight(), tile_width * terraria.mapLayer.getTileWidth(), 35);
        }

        speed = Float.parseFloat(object.getProperties().get("speed", String.class));

    }

    @Override
    public void update(float delta) {

        // The step is rounded up, so any positive speed moves at least one unit per frame; e.g.
        // speed 100 and delta 0.016 give ceil(1.6) = 2, negated when moving left or down.
        actualSpeed = MathUtils.ceil(speed * delta) * ((horizontal && moveRight || !horizontal && moveUp) ? 1 : -1);

        if(horizontal) {
            moveHorizontal();
            checkPlayerHorizontalCollision();
        } else {
            moveVertical();
            checkPlayerVerticalCollision();
        }

        // The player is carried by the same signed step, then checked against walls on the side it
        // moved toward; the flag is cleared so one setting carries the player for one frame only.
        if(movePlayer){
            g.player.bounds.x += actualSpeed;
            if(actualSpeed > 0) g.player.checkRightSideCollision();
            else g.player.checkLeftSideCollision();
            movePlayer = false;
        }

    }

    void moveVertical(){
        if(moveUp){
            boundingBox.y += actualSpeed;
            // Clamping to the end and flipping the direction makes the next update's step change
            // sign.
            if(boundingBox.y >= endPoint) {
                boundingBox.y = endPoint;
                moveUp = false;
            }
        } else {
            boundingBox.y += actualSpeed;
            if(boundingBox.y <= startPoint) {
                boundingBox.y = startPoint;
                moveUp = true;
            }
        }
    }

    void moveHorizontal(){
        if(moveRight){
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

    void checkPlayerVerticalCollision(){

        // Comparing centres decides whether the player is pushed above or below the box.
        if(!Intersector.overlaps(boundingBox, g.player.bounds)) return;

        float boxY = boundingBox.y + boundingBox.height / 2;
        float playerY = g.player.bounds.y + g.player.bounds.height / 2;

        // Standing on top: the player is snapped to the top edge and grounded; vertical speed is
        // zeroed only while the platform rises.
        if(playerY > boxY){
            g.player.bounds.y = boundingBox.y + boundingBox.height;
            if(moveUp) g.player.velocityY = 0;
            g.player.playerOnGround();
        } else {
            // Hit from below: the player is placed one unit under the box, and any upward speed
            // and jump state are cancelled.
            g.player.bounds.y = boundingBox.y - g.player.bounds.getHeight() - 1;
            if(g.player.velocityY > 0) {
                g.player.velocityY = 0;
                g.player.jumping = false;
                g.player.highJump = false;
                g.player.highJumpFrame = 0;
            }
        }

    }

    void checkPlayerHorizontalCollision() {

        if(!Intersector.overlaps(boundingBox, g.player.bounds)) return;

        float boxX = boundingBox.x + boundingBox.width / 2;
        float playerX = g.player.bounds.x + g.player.bounds.width / 2;

        // Horizontal platforms only push the player sideways, to whichever side its centre lies
        // on.
        if(playerX > boxX){
            g.player.bounds.x = boundingBox.x + boundingBox.width;
        } else {
            g.player.bounds.x = boundingBox.x - g.player.bounds.width;
        }

    }

    /**
     * Returns the signed step computed in the last update.
     */
    public int getSpeed(){
        return actualSpeed;
    }

    @Override
    public void draw() {
        // Single-tile platforms use texture[0]; longer ones use texture[1] for the left end,
        // texture[2] for middles and texture[3] for the right end, all drawn 35 below the box.
        if(tile_width > 1){
            for(int i = 0; i < tile_width; i++){
                if(i == 0) b.draw(texture[1], boundingBox.x, boundingBox.y - 35,
                        a.w(texture[1]), a.h(texture[1]));
                else if(i < tile_width - 1) b.draw(texture[2], boundingBox.x + g.mapLayer.getTileWidth() * i, boundingBox.y - 35,
                        a.w(texture[2]), a.h(texture[2]));
                else b.draw(texture[3], boundingBox.x + g.mapLayer.getTileWidth() * i, boundingBox.y - 35,
                        a.w(texture[3]), a.h(texture[3]));
            }
        } else {
            b.draw(texture[0], boundingBox.x, boundingBox.y - 35, a.w(texture[0]), a.h(texture[0]));
        }
    }

    @Override
    public void drawDebug() {
    }
}
