/*
 * Holds shop prices as integer tables, arranged like Level: six clothing lists indexed by item,
 * food prices, aquarium and outdoor lists, and interior lists per room element. These are gathered
 * into CLOTHES, AQUARIUM and MAIN_ROOM for lookup by category and index. The clothing and interior
 * tables place -1 entries among the prices, so a lookup can return -1, and callers have to handle
 * that value apart from an ordinary cost.
 */
package com.fenlavex.utils.shop;

public class Prices {

    /**
     * Forty-three slots, seven of them -1: one at index 2, then one closing each following group
     * of four prices. A slot index is therefore not a count of priced items; index 3 holds 800,
     * the third price.
     */
    public static final int[] SHIRT = {
            0, 200, -1,
            800, 1250, 1400, 1800, -1,
            1800, 2000, 2100, 2400, -1,
            1500, 1700, 4200, 3500, -1,
            2500, 2700, 4500, 4000, -1,
            2250, 3750, 4000, 4500, -1,
            5500, 4000, 4500, 3000, -1,
            5000,
            5000,
            4500, 6500, 3500,
            1750, 1500, 2250,
            1500, 2000,
    };
    /**
     * Forty-two slots with six -1 entries, the last at index 27; every slot from index 28 on is a
     * price.
     */
    public static final int[] HAT = {
            400, 800, -1,
            900, 1200, 1300, 1450, -1,
            1600, 1600, 1900, 1900, -1,
            2200, 2400, 2500, 2500, -1,
            2750, 2750, 3000, 3000, -1,
            3500, 3700, 1500, 4200, -1,
            2100,
            5000,
            5000,
            5000,
            4500, 6500, 3500,
            800, 600,
            2000, 1500, 2500,
            2000,
            1750
    };
    /**
     * Only four -1 entries here, at indices 2, 7, 12 and 17, and every slot after them is a price.
     */
    public static final int[] GLASSES = {
            250, 750, -1,
            1500, 1250, 1250, 1750, -1,
            2500, 2500, 2700, 2700, -1,
            3400, 3700, 4000, 4200, -1,
            4600, 3500, 3750,
            1000, 1200, 1100, 1400,
            500,
            750, 850,
    };
    /**
     * Fifteen slots, with -1 at indices 2, 7 and 12.
     */
    public static final int[] PUPILS = {0, 200, -1,
            500, 750, 750, 1200, -1,
            1500, 1500, 1500, 1700, -1,
            1750, 1750,
    };

    /**
     * Seven slots, with -1 at index 3 and at the last index, 6.
     */
    public static final int[] SKIN = {
            0, 1000, 3000, -1, 3500, 4500, -1,
    };

    /**
     * Thirteen slots, ending with -1 at index 12.
     */
    public static final int[] BEARD = {500, 750, -1,
            1250, 1500, 1750, 1750, -1,
            1500, 1750, 1750, 2000, -1
    };

    /**
     * The outer index follows Helper's clothing category numbers (0 shirt to 5 beard). For
     * example, CLOTHES[1][3] is HAT[3], which is 900.
     */
    public static final int[][] CLOTHES = {SHIRT, HAT, GLASSES, PUPILS, SKIN, BEARD};
    /**
     * Eighteen food prices, all positive, with no -1 entries and no matching Level table.
     */
    public static final int[] FOOD = {60, 70, 60, 50, 50, 70, 60, 60, 60, 65, 60, 55, 60, 60, 65, 50, 65, 60};

    /**
     * Nine prices, in the same index space as Helper's fish category (3) and Level.FISH.
     */
    public static int[] FISH = new int[]{350, 400, 500, 750, 1250, 500, 2000, 2500, 3500};


    /**
     * Each aquarium list starts at 0, so index 0 costs nothing; AQ_RIGHT[5] is 2000.
     */
    public static int[]
            AQ_LEFT = new int[]{0, 400, 750, 500, 750, 1000, 1250, 1500, 1500, 1500},
            AQ_RIGHT = new int[]{0, 400, 500, 1000, 750, 2000, 2000, 2500, 3000, 3250, 3250, 3250},
            AQ_SAND = new int[]{0, 300, 500, 700, 1200};

    /**
     * The order left, right, sand, fish lines up with getAquariumIndex categories 0 to 3.
     */
    public static int[][] AQUARIUM = new int[][]{AQ_LEFT, AQ_RIGHT, AQ_SAND, FISH};
    /**
     * Rises by 2000 per index, so theme i costs 2000 * i; theme 3 costs 6000.
     */
    public static int[] OUTDOOR_THEME = new int[]{0, 2000, 4000, 6000, 8000};


    //Interior
    public static final int[]
            KITCHEN_FLOOR = {0, 500, -1, 700, 1800, 2400, 2500, 2800},
            KITCHEN_WALL = {0, 600, 1000, -1, 1800, 2200, 2500, 2800},
            KITCHEN_FRIDGE = {0, -1, 900, 1500, 1900, 2300, 2800, 3200},
            KITCHEN_STOVE = {0, 400, 700, 1300, 1600, 2500, -1, 3200},
            KITCHEN_CABINETS = {0, -1, 700, 1300, 1600, 2500, 3000, 3200},
            KITCHEN_FAN = {0, 400, 700, 1300, 1600, -1, 3000, 3200},
    //Bathroom
    BATHROOM_FLOOR = {0, 700, 900, 1300, -1, 2500, 3000, 3200},
    BATHROOM_WALL = {0, 700, -1, 1300, 1600, 2500, 3000, 3200},
    BATHROOM_SINK = {0, 500, 800, 1100, 1400, 2100, -1, 3000},
    BATHROOM_WINDOW = {0, 500, 800, -1, 1400, 2100, 2800, 3000},
    BATHROOM_TOILET = {0, 600, 800, 1100, 1400, -1, 2800, 3000},
    BATHROOM_WASHER = {0, 500, 800, -1, 1400, 2100, 2800, 3000};
    //Bedroom
    public static final int[]
    BEDROOM_WALL = {0, 400, 700, 1300, -1, 2500, 3000, 3200},
    BEDROOM_FLOOR = {0, -1, 700, 1300, 1600, 2500, 3000, 3200},
    BEDROOM_LEFT = {0, 300, 500, 1100, 1400, 2100, 2800, -1},
    BEDROOM_RIGHT = {0, 300, 500, 1100, 1400, 2100, -1, 3000},
    BEDROOM_LAMP = {0, -1, 500, 1100, 1400, 2100, 2800, 3000},
    BEDROOM_SHEETS = {0, 400, 600, -1, 1400, 2100, 2800, 3000};
    //Gym
    public static final int[]
    GYM_WALL = {0, -1, 700, 1300, 1600, 2500, 3000, 3200},
    GYM_FLOOR = {0, 600, 850, 1300, 1600, 2500, -1, 3200},
    GYM_BALL = {0, 700, -1, 1100, 1400, 2100, 2800, 3000},
    GYM_MIRROR = {0, 500, 700, -1, 1400, 2100, 2800, 3000},
    GYM_WALL_BARS = {0, 500, 700, 1100, 1400, -1, 2800, 3000},
    GYM_TREADMILL = {0, 500, -1, 1100, 1400, 2100, 2800, 3000};



    /**
     * Each interior list has eight slots, starts at 0 and holds exactly one -1. The position of
     * that -1 differs by list, for example index 2 in KITCHEN_FLOOR and index 1 in KITCHEN_FRIDGE.
     * The kitchen order is wall then floor, the same as Level.KITCHEN.
     */
    public static final int[][] KITCHEN = {KITCHEN_WALL, KITCHEN_FLOOR, KITCHEN_FRIDGE, KITCHEN_STOVE, KITCHEN_CABINETS, KITCHEN_FAN},
            BATHROOM = {BATHROOM_WALL, BATHROOM_FLOOR, BATHROOM_SINK, BATHROOM_WINDOW, BATHROOM_WASHER, BATHROOM_TOILET},
            BEDROOM = {BEDROOM_WALL, BEDROOM_FLOOR, BEDROOM_LEFT, BEDROOM_RIGHT, BEDROOM_SHEETS, BEDROOM_LAMP},
            GYM = {GYM_WALL, GYM_FLOOR, GYM_BALL, GYM_MIRROR, GYM_WALL_BARS, GYM_TREADMILL};

    /**
     * Lookup goes room, then element, then variant: MAIN_ROOM[3][1][2] is GYM_FLOOR[2], which is
     * 850.
     */
    public static final int[][][] MAIN_ROOM = {KITCHEN, BATHROOM, BEDROOM, GYM};


}
