package com.fenlavex.utils.multiplayer;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** A message decodes to what was encoded: positions, negative and large values, colours. */
public class EncodingTest {
	static void roundTrip(boolean outdoor, int... message) {
		byte[] bytes = outdoor ? OutdoorEncoding.encodeMessage(message) : BomberEncoding.encodeMessage(message);
		assertArrayEquals(message, outdoor ? OutdoorEncoding.decodeMessage(bytes) : BomberEncoding.decodeMessage(bytes));
	}

	@Test
	public void bomberMessages() {
		roundTrip(false, Multi.POSITION, 2, 1234, -321);
		roundTrip(false, Multi.SET_PLAYER_SPEED, 1, 30000);
		roundTrip(false, Multi.BOMB, 3, 7, 8);
	}

	@Test
	public void outdoorMessages() {
		roundTrip(true, Multi.INITIAL_POSITION, 1, -1060, 400);
		roundTrip(true, Multi.LADDER, 1, 500, 260, 1);
		roundTrip(true, Multi.TRAMPOLINE, 1, 10, -20, 300);
		roundTrip(true, Multi.ON_SKATEBOARD, 1, 1, 2, -3, 4000);
		roundTrip(true, Multi.APPEARENCE_EXTRA, 1, 3, 4, 5, 6, 0xff00ffff, -1, 0x12345678, 0);
		roundTrip(true, Multi.BALL, 1, 2, 100, 200, -30, 40, 5, -6);
		roundTrip(true, Multi.BALL_INITIAL, 1, 0, 100, 200, 30, 40);
		roundTrip(true, Multi.START_LEFT, 1);
	}
}
