/*
 * Holds per-item integer tables for the shop, grouped the same way as Prices: six clothing lists,
 * aquarium and outdoor lists, and interior lists per room element. Composite arrays let callers
 * look up a value by category number and item index. The clothing lists differ in length from
 * their Prices counterparts, so a clothing index valid in one table is not guaranteed to be valid
 * in the other. The aquarium, outdoor and interior lists match Prices in length.
 */
package com.fenlavex.utils.shop;

public class Level {

    /**
     * Values mostly rise in pairs (0,0 then 1,1 and so on) but drop again near the end, where 18,
     * 18 is followed by 3. Code must not assume this table is sorted.
     */
    public static final int[] SHIRT = {
            0, 0, //start
            1, 1,
            2, 2,
            3, 3,
            4, 4,
            5, 5,
            6, 6,
            7, 7,
            8, 8,
            9, 9,
            10, 10,
            11, 11,
            12, 12,
            13, 13,
            14, 14,
            15, 15,
            16, 16,
            17, 17,
            18, 18, 3, 4, 5, 6, 7,
            21,
            22,
    };
    /**
     * From index 24 the pairs break: 12, 2, 13, 13 puts lower values between higher ones.
     */
    public static final int[] HAT = {
            0, 0, //start
            1, 1,
            2, 2,
            3, 3,
            4, 4,
            5, 5,
            6, 6,
            7, 7,
            8, 8,
            9, 9,
            10, 10,
            11, 11,
            12, 2, 13, 13, 3, 14, 15, 15,
            16, 16, 17, 2, 3, 3, 4, 5, 6, 7, 22,
            23,
            23,
            23,
            24,
    };

    /**
     * Index 25 holds 0 after values as high as 10, another break in the ordering.
     */
    public static final int[] GLASSES = {
            0, 0, //start
            1, 1,
            2, 2,
            3, 3,
            4, 4,
            5, 5,
            6, 6,
            7, 7,
            8, 8,
            9, 9,
            10, 1, 2, 3, 4,
            0,
            6, 7,
            14, 14,
            15, 15,
            16, 16, 16,
            17, 17,
            18, 18, 18,
    };
    public static final int[] PUPILS = {
            0, 0, //start
            1, 1,
            2, 2,
            3, 3,
            4, 4,
            5, 5,
            6, 6,
            7, 7,
            8, 8,
            9, 9,
            10, 10,
            11, 11,
            12, 12,
            13, 13,
            14, 14,
            15, 15,
            16, 16,
    };

    /**
     * Nine entries stepping by 2 from 0, so entry i equals 2*i; index 4 gives 8.
     */
    public static final int[] SKIN = {
            0,
            2,
            4,
            6,
            8,
            10,
            12,
            14,
            16,
    };

    public static final int[] BEARD = {
            0, 0, //start
            1, 1,
            2, 2,
            3, 3,
            4, 4,
            5, 5,
            6, 6,
            7, 7,
            8, 8,
            9, 9,
            10, 10,
            11, 11,
            12, 12,
            13, 13,
            14, 14,
    };

    /**
     * The outer index is the clothing category number (0 shirt to 5 beard), matching Helper's
     * switch cases. For example, CLOTHES[4][2] is SKIN[2], which is 4.
     */
    public static final int[][] CLOTHES = {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD};

    /**
     * All zeros, with nine entries, the same count as Prices.FISH.
     */
    public static int[] FISH = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Lengths 10, 12 and 5 equal those of Prices.AQ_LEFT, AQ_RIGHT and AQ_SAND, so one index
     * serves both tables.
     */
    public static int[]
            AQ_LEFT = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            AQ_RIGHT = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            AQ_SAND = new int[]{0, 0, 0, 0, 0};

    /**
     * The order left, right, sand, fish matches Helper.getAquariumIndex categories 0 to 3.
     */
    public static int[][] AQUARIUM = new int[][]{AQ_LEFT, AQ_RIGHT, AQ_SAND, FISH};
    public static int[] OUTDOOR_THEME = new int[]{0, 0, 0, 0, 0};


    //Interior
    public static int[]
            KITCHEN_FLOOR = {1, 2, 3, 4, 5, 6, 7, 8},
            KITCHEN_WALL = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Every interior table lists 1 to 8, giving eight entries, like each interior Prices array.
     * The kitchen, bathroom and bedroom floor, wall and side fields are non-final, but the room
     * arrays below captured their array objects at class load. Reassigning those fields later
     * would therefore not reach MAIN_ROOM, though changing their contents would.
     */
    public static final int[]
            KITCHEN_FRIDGE = {1, 2, 3, 4, 5, 6, 7, 8},
            KITCHEN_STOVE = {1, 2, 3, 4, 5, 6, 7, 8},
            KITCHEN_CABINETS = {1, 2, 3, 4, 5, 6, 7, 8},
            KITCHEN_FAN = {1, 2, 3, 4, 5, 6, 7, 8};

    public static int[] BATHROOM_FLOOR = {1, 2, 3, 4, 5, 6, 7, 8},
    BATHROOM_WALL = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final int[] BATHROOM_SINK = {1, 2, 3, 4, 5, 6, 7, 8},
    BATHROOM_WINDOW = {1, 2, 3, 4, 5, 6, 7, 8},
    BATHROOM_TOILET = {1, 2, 3, 4, 5, 6, 7, 8},
    BATHROOM_WASHER = {1, 2, 3, 4, 5, 6, 7, 8};

    public static int[] BEDROOM_FLOOR = {1, 2, 3, 4, 5, 6, 7, 8},
    BEDROOM_WALL = {1, 2, 3, 4, 5, 6, 7, 8},
    BEDROOM_LEFT = {1, 2, 3, 4, 5, 6, 7, 8},
    BEDROOM_RIGHT = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final int[] BEDROOM_LAMP = {1, 2, 3, 4, 5, 6, 7, 8},
    BEDROOM_SHEETS = {1, 2, 3, 4, 5, 6, 7, 8};

    public static final int[] GYM_WALL = {1, 2, 3, 4, 5, 6, 7, 8},
    GYM_FLOOR = {1, 2, 3, 4, 5, 6, 7, 8},
    GYM_BALL = {1, 2, 3, 4, 5, 6, 7, 8},
    GYM_MIRROR = {1, 2, 3, 4, 5, 6, 7, 8},
    GYM_WALL_BARS = {1, 2, 3, 4, 5, 6, 7, 8},
    GYM_TREADMILL = {1, 2, 3, 4, 5, 6, 7, 8};


    /**
     * The second index is the room element. In the kitchen, wall comes before floor, which is the
     * reverse of the declaration order above.
     */
    public static final int[][] KITCHEN = {KITCHEN_WALL, KITCHEN_FLOOR, KITCHEN_FRIDGE, KITCHEN_STOVE, KITCHEN_CABINETS, KITCHEN_FAN},
            BATHROOM = {BATHROOM_WALL, BATHROOM_FLOOR, BATHROOM_SINK, BATHROOM_WINDOW, BATHROOM_WASHER, BATHROOM_SINK, BATHROOM_TOILET},
            BEDROOM = {BEDROOM_WALL, BEDROOM_FLOOR, BEDROOM_LEFT, BEDROOM_RIGHT, BEDROOM_SHEETS, BEDROOM_LAMP},
            GYM = {GYM_WALL, GYM_FLOOR, GYM_BALL, GYM_MIRROR, GYM_WALL_BARS, GYM_TREADMILL};

    /**
     * Three-level lookup: room (0 kitchen, 1 bathroom, 2 bedroom, 3 gym), then element within the
     * room, then variant. For example, MAIN_ROOM[0][1][3] reads KITCHEN_FLOOR[3], which is 4.
     */
    public static final int[][][] MAIN_ROOM = {KITCHEN, BATHROOM, BEDROOM, GYM};
}
