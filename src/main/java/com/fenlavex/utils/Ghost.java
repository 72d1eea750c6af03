/*
 * Draws a texture that drifts up 40 units per second while fading. Alpha starts at 1.5, so after
 * clamping the ghost stays opaque for half a second and then fades out over one second.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy6.Game;

public class Ghost extends BaseClass {
    float posX, posY;
    TextureRegion texture;
    public float alpha;

    public Ghost(Game game, float x, float y, TextureRegion texture) {
        super(game);
        this.texture = texture;
        posX = x;
        posY = y;
        alpha = 1.5f;
    }

    public void update(float delta) {
        posY += 40f * delta;
        alpha -= delta;
    }

    public void draw(float offsetX, float offsetY) {
        b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
        // Subtracts half of a.w(texture) so the image is centered on posX.
        b.draw(texture, posX - a.w(texture) / 2f + offsetX, posY + offsetY);
        b.setColor(1, 1, 1, 1);
    }
}
