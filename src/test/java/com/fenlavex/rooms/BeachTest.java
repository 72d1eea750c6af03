/*
 * Tests the beach room: buying the first upgrade takes its cost in coins, unlocks the sea
 * decoration and raises it.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class BeachTest {
	@Test
	public void theFirstUpgradeBoughtBringsInTheSea() {
		GameHarness h = GameHarness.house("BeachTest_upgrade");
		Game g = h.g();
		g.coins = 1000;
		h.open(false, 22);
		Beach.Decoration sea = null;
		// Picks the decoration whose type is the sea so its unlocked flag and tween can be
		// checked.
		for (Beach.Decoration d : g.beach.decorations) if (d.type == Beach.SEA) sea = d;
		assertFalse(sea.unlocked);

		h.tap(240, 50); // the purchase button
		assertEquals(1000 - Beach.COST[0], g.coins);
		assertEquals(1, g.beach.upgradeLevel);
		assertTrue(sea.unlocked);
		h.step(60); // it rises for 2 s
		// A tween value of 1 means the sea has fully risen.
		assertEquals(1, sea.tween.getValue(), 0);

		h.exit(432, 640);
	}
}
