/*
 * Changes the pet's name, coins and first stat in the house, closes the game, then restarts on the
 * same save and expects each value back.
 */
package com.fenlavex;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.moy6.Game;

public class StartTest {
	@Test
	public void laterStartRestoresWhatPauseSaved() {
		GameHarness h = GameHarness.house("StartTest");
		Game g = h.g();
		assertNull(g.app);
		g.name = "Rex";
		g.addCoins(120);
		g.stats.stat[0] = 0.25f;
		// Read after addCoins, not taken as 120, so any starting balance in the save still passes.
		int coins = g.coins;
		h.close();

		g = GameHarness.house("StartTest").g();
		assertFalse(g.m.introduction);
		assertEquals("Rex", g.name);
		assertEquals(coins, g.coins);
		assertEquals(0.25f, g.stats.stat[0], 0.01f);
	}
}
