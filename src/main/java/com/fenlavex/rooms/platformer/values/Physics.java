/*
 * Gravity magnitudes for the player, other objects and a stronger vertical case.
 */
package com.fenlavex.rooms.platformer.values;

public class Physics {
	public static final float PLAYER_GRAVITY = 25f;
	public static final float OBJ_GRAVITY = 15f;
	public static final float HIGH_VERT_GRAV = 30f;
}
