/*
 * Tests the house's main room by driving a GameHarness with simulated touches and steps, then
 * reading which room is shown. Swipes, room-button taps and slow drags are checked, along with an
 * open fridge keeping the pet in the kitchen.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class MainRoomTest {
	/**
	 * A press and drag across 320 px in only 2 drag steps counts as a fast swipe; left is true for
	 * a right-to-left swipe, and the 30 steps let the room change finish.
	 */
	static void swipe(GameHarness h, boolean left) {
		h.press(left ? 400 : 80, 700);
		h.dragTo(left ? 80 : 400, 700, 2);
		h.release();
		h.step(30);
	}

	@Test
	public void swipesThroughTheHouseAndBack() {
		GameHarness h = GameHarness.house("MainRoomTest_swipe");
		h.step(50);
		MainRoom r = h.g().mainRoom;
		// Four left swipes end on the gym and four right swipes on the kitchen, so a swipe past
		// either end leaves the room unchanged.
		int[] rooms = {MainRoom.BATHROOM, MainRoom.BEDROOM, MainRoom.GYM, MainRoom.GYM,
				MainRoom.BEDROOM, MainRoom.BATHROOM, MainRoom.KITCHEN, MainRoom.KITCHEN};
		for (int i = 0; i < rooms.length; i++) {
			swipe(h, i < 4);
			assertEquals(rooms[i], r.room);
		}
	}

	@Test
	public void roomButtonsSlowDragsAndOpenFridge() {
		GameHarness h = GameHarness.house("MainRoomTest_rules");
		h.step(50);
		MainRoom r = h.g().mainRoom;
		h.tap(336, 86); // the bedroom button
		h.step(30);
		assertEquals(MainRoom.BEDROOM, r.room);
		h.drag(400, 700, 80, 700); // too slow for a swipe
		h.step(30);
		assertEquals(MainRoom.BEDROOM, r.room);
		h.tap(150, 86);
		h.step(30);
		assertEquals(MainRoom.KITCHEN, r.room);
		h.tap(390, 500); // the fridge
		// While the fridge is open, neither the swipe nor the bathroom button at (243, 86) may
		// leave the kitchen.
		h.stepUntil(() -> r.kitchen.fridgeOpen, 50);
		swipe(h, true);
		h.tap(243, 86);
		h.step(30);
		assertEquals(MainRoom.KITCHEN, r.room);
	}
}
