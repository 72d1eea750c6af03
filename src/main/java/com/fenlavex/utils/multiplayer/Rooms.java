/*
 * Integer identifiers for the outdoor and bomber multiplayer rooms.
 */
package com.fenlavex.utils.multiplayer;

public class Rooms {
    public static final int OUTDOORS = 1, BOMBER = 2;
}
