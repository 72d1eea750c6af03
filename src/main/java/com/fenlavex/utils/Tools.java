/*
 * Static helpers shared across the game: screen-to-game scaling factors, loading of numbered atlas
 * regions, the loading screen with its progress bar, angle and distance math, linear array
 * searches, and big-endian conversion between numbers and bytes. Sx and Sy are the only state, and
 * setScaling overwrites both on each call.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.fenlavex.moy6.Main;
import com.fenlavex.moy6.Pet;

public class Tools {
    // screen pixels per game unit (the game is 480x800 in portrait, 800x480 in landscape)
    public static float Sx = 1, Sy = 1;

    static final float LOADING_PET_SIZE = 0.6f;

    public static void setScaling(boolean portrait) {
        // The window size is divided by the fixed game size for the chosen orientation, e.g. a
        // 1080x1920 portrait window gives Sx = 2.25 and Sy = 2.4.
        Sx = Gdx.graphics.getWidth() / (portrait ? 480f : 800f);
        Sy = Gdx.graphics.getHeight() / (portrait ? 800f : 480f);
    }

    public static void loadArray(TextureAtlas atlas, TextureRegion[] array, String name) {
        for (int i = 0; i < array.length; i++) {
            // Regions are looked up as name plus index, so an array of length 3 named "coin" is
            // filled from "coin0", "coin1" and "coin2"; a region the atlas lacks leaves null in
            // that slot.
            array[i] = atlas.findRegion(name + i);
        }
    }

    // the loading screen draws the pet itself, with its own shadow under it
    public static void setupLoadingScreen(Pet pet) {
        pet.setShadowActive(false);
        pet.setSize(LOADING_PET_SIZE);
    }

    public static void drawLoadingAsyncProgress(Main m, float progress, boolean landscape) {
        Assets a = m.a;
        SpriteBatch b = m.b;
        float width = landscape ? 800 : 480, height = landscape ? 480 : 800;
        float centerX = width / 2, petY = height / 2 + 10, barY = height / 2 - 60;

        // The projection is set to the fixed game size, so every coordinate below is in game units
        // whatever the window size.
        b.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        b.begin();
        m.drawTexture(a.loading_shadowR, centerX, petY);
        m.g.pet.draw(centerX, petY, m.delta);

        // Both bar images are centred on the same x, and each is centred vertically on barY by
        // subtracting half its height.
        float bkX = centerX - a.w(a.loading_bkR) / 2;
        float barX = centerX - a.w(a.loading_barR) / 2;
        b.draw(a.loading_bkR, bkX, barY - a.h(a.loading_bkR) / 2);
        // Progress runs from 0 (empty) to 1 (full): at 0.5 the bar region is drawn scaled to half
        // its width, starting from its left edge.
        b.draw(a.loading_barR, barX, barY - a.h(a.loading_barR) / 2, a.w(a.loading_barR) * progress, a.h(a.loading_barR));

        // the gear turns at the end of the filled part of the bar
        float gearRotation = -(TimeUtils.millis() % 1000) * 0.36f;
        // The rotation comes from the clock, not from delta: millis % 1000 gives 0 to 999, times
        // 0.36 gives 0 to about 360, so the gear makes one full turn each second, negated to turn
        // clockwise.
        m.drawTexture(a.loading_gearR, barX + a.w(a.loading_barR) * progress, barY, 1, gearRotation);
        b.end();
    }

    // degrees from (x1, y1) towards (x2, y2), between 0 and 360
    public static float getAngle(float x1, float y1, float x2, float y2) {
        float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        // atan2 returns -180 to 180; shifting negatives keeps the range 0 to 360, e.g. from (0, 0)
        // towards (0, -1) gives -90, returned as 270.
        if (angle < 0) angle += 360;
        return angle;
    }

    public static float dst(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1, dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static boolean arrayContainsValue(int[] array, int value) {
        return getPositionInArray(array, value) != -1;
    }

    public static boolean arrayContainsValue(String[] array, String value) {
        // The value may be null, but a null element in the array throws on equals.
        for (String s : array) {
            if (s.equals(value)) return true;
        }
        return false;
    }

    public static int getPositionInArray(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) return i;
        }
        return -1;
    }

    public static byte[] toPrimitives(Array<Byte> bytes) {
        byte[] primitives = new byte[bytes.size];
        for (int i = 0; i < bytes.size; i++) {
            primitives[i] = bytes.get(i);
        }
        return primitives;
    }

    // big-endian, as the decoders read them back
    public static byte[] shortToBytes(short value) {
        // E.g. 0x1234 becomes {0x12, 0x34}.
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    public static short bytesToShort(byte[] bytes) {
        // Masking the low byte stops its sign from spreading over the high bits; the high byte is
        // left signed so negative shorts come back negative, e.g. {1, -1} gives 256 + 255 = 511.
        return (short) ((bytes[0] << 8) | (bytes[1] & 0xFF));
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int bytesToInt(byte[] bytes) {
        // The first byte carries the sign, and the other three are masked to 0 to 255 before being
        // shifted into place.
        return (bytes[0] << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }
}
