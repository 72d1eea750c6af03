/*
 * Flying tile fragment. The constructor gives it random upward speed, sideways speed and spin, all
 * scaled by size. Each update applies gravity and spin, and after half a second it fades over one
 * second and deactivates. Draw renders texture[id] rotated about its centre.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.blueprints.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class TileScatter extends DynamicObject{

    float rotVel;
    float rotation;

    float velX;
    float velY;

    float alpha;

    TextureRegion[] texture;

    int id;

    float timeAlive;
    float accY;

    Vector2 position = new Vector2();

    public TileScatter(Terraria terraria, int id, float x, float y, TextureRegion[] texture, float size) {
        super(terraria);

        this.texture = texture;
        this.id = id;

        position.set(x, y);

        alpha = 1;

        // Upward speed is 250 to 550; sideways speed is 100 plus up to 250 either way, so -150 to
        // 350, both times size.
        velY = (250 + MathUtils.random(300)) * size;
        velX = (100 + 250 * MathUtils.random() * (MathUtils.randomBoolean() ? 1 : -1)) * size;
        rotVel = (50 + 200 * MathUtils.random() * (MathUtils.randomBoolean() ? 1 : -1)) * size;

    }

    @Override
    public void update(float delta) {

        position.x += velX * delta;
        // Gravity is 900 units per second squared, written as 15 per frame at 60 frames per
        // second.
        velY -= 15 * delta * 60;
        position.y += velY * delta;

        rotation += rotVel * delta;

        timeAlive += delta;

        if(timeAlive > 0.5f){
            alpha -= delta;
            if(alpha < 0){
                alpha = 0;
                active = false;
            }
        }



    }

    @Override
    public void draw() {
        b.setColor(1, 1, 1, alpha);
        b.draw(texture[id], position.x, position.y, a.w(texture[id]) / 2f,
                a.h(texture[id]) / 2f, a.w(texture[id]), a.h(texture[id]), 1, 1, rotation);
        // The batch colour is reset so later draws are not faded.
        b.setColor(1, 1, 1, 1);
    }

    @Override
    public void drawDebug() {

    }
}
