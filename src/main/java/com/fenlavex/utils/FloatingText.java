/*
 * Shows a message that rises and fades, drawn at half font scale and centered in a 400-unit-wide
 * box around posX.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.utils.Align;
import com.fenlavex.moy6.Main;

public class FloatingText {
    String msg;
    public float posX, posY, alpha;
    private float timer, duration;
    Assets assets;
    Main main;

    public FloatingText(Main main, float x, float y, String msg, float duration) {
        this.main = main;
        this.assets = main.a;
        this.msg = msg;
        this.posX = x;
        this.posY = y;
        this.alpha = 1;
        this.timer = duration;
    }

    /**
     * The constructor loads the given duration into timer. While timer exceeds the duration field,
     * the text climbs 100 units per second. Once under 0.4 seconds remain, alpha drops fast enough
     * to empty in 0.4 seconds and is clamped at zero.
     */
    public void update(float delta) {
        if (timer > duration) {
            timer -= delta;
            posY += 100f * delta;
            if (timer <= .4f) alpha -= delta / .4f;
            if (timer <= duration) timer = 0;
            if (alpha < 0) alpha = 0;
        }
    }

    public void draw() {
        assets.font.getData().setScale(.5f);
        assets.font.setColor(1, 1, 1, alpha);
        assets.font.draw(main.b, msg, posX - 200, posY, 400, Align.center, true);
        // Restores opaque white because the font is shared through assets.
        assets.font.setColor(1, 1, 1, 1);
    }
}
