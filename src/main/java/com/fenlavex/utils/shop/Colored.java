package com.fenlavex.utils.shop;

//Clothes (ids as in Prices and Level) that the player can colour in the closet
public class Colored {

    public static final int[] SHIRT = {0, 1, 3, 8, 13};
    public static final int[] HAT = {0, 1, 3, 8};
    public static final int[] GLASSES = {0, 1, 3, 21, 22};
    public static final int[] SKIN = {1, 2};
    public static final int[] BEARD = {0, 1, 3};
}
