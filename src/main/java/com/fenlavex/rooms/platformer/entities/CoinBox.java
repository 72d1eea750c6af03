/*
 * A box built from a rectangular map object that hands out coins when hit. Its count comes from
 * the map's "coins" property, and parseInt throws if that is missing or not a number. Each valid
 * hit spawns a BoxCoin, adds score and starts a small bounce. animate moves the box under constant
 * downward acceleration. updateFrame runs a shine loop that is unrelated to the bounce.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class CoinBox extends DynamicObject {

    public Rectangle boundingBox = new Rectangle();
    /**
     * Starting on 10 makes the first update wrap straight to frame 0.
     */
    int frame = 10;
    int value;
    float frameCD;
    float frameT;
    TextureRegion texture;
    boolean depleted;
    float offsetY;
    float velocity;
    float delta;

    public CoinBox(Platformer game ,MapObject coinBox){
        super(game);
        Rectangle rectangle = ((RectangleMapObject) coinBox).getRectangle();
        // The size is fixed at 70×70 whatever the map rectangle's size.
        boundingBox.set(rectangle.x, rectangle.y, 70, 70);
        value = Integer.parseInt(coinBox.getProperties().get("coins", String.class));
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        animate();
        updateFrame();
    }

    void updateFrame(){
        frameCD -= delta;
        // frameCD pauses the shine. When it runs out, frames step every 0.08 s: 11 wraps to 0,
        // then 1..10. Reaching 10 holds that frame for 2 s, so coinBoxR needs 11 regions.
        if(frameCD < 0){
            frameT -= delta;
            if(frameT < 0){
                frameT = 0.08f;
                frame++;
                if(frame == 10) frameCD = 2;
                if(frame > 10) frame = 0;
            }
        }
    }

    void animate(){
        offsetY = offsetY + velocity * delta;
        // Gravity of 1500 units/s². With a launch velocity of 200, the box peaks after about 0.13
        // s at about 13 units and lands after about 0.27 s.
        velocity -= delta * 60 * 25;
        if(offsetY < 0){
            offsetY = 0;
        }
    }

    public void hit(){
        // A box with no coins left, or still in the air, ignores hits.
        if(value > 0 && !(offsetY > 0)){
            value--;
            if(value <= 0){
                // After the last coin the depleted region is drawn instead of the shine frames.
                depleted = true;
            }
            float posX = boundingBox.x + boundingBox.width/2;
            float posY = boundingBox.y + boundingBox.height/2;
            g.objects.add(new BoxCoin(g, posX, posY));
            // The score appears 40 units above the box's top edge.
            g.addScore(posX, boundingBox.y + boundingBox.height + 40, 100);
            g.playSound(a.coinBoxS, 1);
            velocity = 200;
        }
    }

    @Override
    public void draw() {
        if(depleted){
            b.draw(g.coinBoxDepletedR, boundingBox.x, boundingBox.y + offsetY);
        }else{
            b.draw(a.coinBoxR[frame], boundingBox.x, boundingBox.y + offsetY);
        }
    }

    @Override
    public void drawDebug() {

    }
}
