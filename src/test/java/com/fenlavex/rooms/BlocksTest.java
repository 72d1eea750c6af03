package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class BlocksTest {
	@Test
	public void aBlockDraggedFromTheMenuFallsOntoTheFloor() {
		GameHarness h = GameHarness.house("BlocksTest_build");
		Game g = h.g();
		h.open(false, 7);
		h.press(50, 305); // the ball at the top of the menu
		h.dragTo(400, 300, 10);
		h.step(20); // held still: dropped, not thrown
		h.release();
		// Lets the ball fall and come to rest before its position is read.
		h.step(100);
		assertEquals(1, g.blocks.blocks.size);
		assertEquals(12, g.blocks.blocks.first().body.getPosition().y, 0.5f); // a ball of 6 on the floor's top at 9
		h.exit(752, 383);
	}
}
