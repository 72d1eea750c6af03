/*
 * Holds shared Color constants built from 0–255 channel values divided by 255, which puts each
 * channel in the 0..1 range that libGDX Color uses. The fields are static and not final, so every
 * user shares the same Color instances.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;

public class Colors {
    public static Color OVERLAY_GREEN = new Color(149 / 255f, 1, 209 / 255f, 1);
    public static Color OVERLAY_BLUE = new Color(220 / 255f, 230 / 255f, 254 / 255f, 1);
    public static Color MOY_PURPLE = new Color(153 / 255f, 89 / 255f, 247 / 255f, 1);
    public static Color MOY_PURPLE_LIGHT = new Color(168 / 255f, 111 / 255f, 254 / 255f, 1);
    public static Color CLOTHES0 = new Color(1, 42 / 255f, 42 / 255f, 1);
    public static Color CLOTHES1 = new Color(1, 212 / 255f, 42 / 255f, 1);
    public static Color CLOTHES2 = new Color(1, 138 / 255f, 60 / 255f, 1);
    public static Color CLOTHES3 = new Color(113 / 255f, 200 / 255f, 55 / 255f, 1);
    public static Color CLOTHES4 = new Color(85 / 255f, 221 / 255f, 1, 1);
    public static Color CLOTHES5 = new Color(65 / 255f, 134 / 255f, 236 / 255f, 1);
    public static Color CLOTHES6 = new Color(102 / 255f, 0, 1, 1);
    public static Color CLOTHES7 = new Color(212 / 255f, 42 / 255f, 1, 1);
    public static Color GOLD = new Color(191 / 255f, 155 / 255f, 48 / 255f, 1);

    /**
     * Holds eight entries, indexed 0 to 7 in the same order as CLOTHES0 to CLOTHES7.
     */
    public static Color[] CLOTHES_COLORS = new Color[]{CLOTHES0, CLOTHES1, CLOTHES2, CLOTHES3, CLOTHES4, CLOTHES5,
        CLOTHES6, CLOTHES7};
}
