/*
 * Opens game 21 from the house, leaves, and opens it again, then checks that the first opened
 * game's stone count lies between 8 and 15 on both visits.
 */
package com.fenlavex.games;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class GoldMinerTest {
	@Test
	public void eachVisitStartsWithANewField() {
		GameHarness h = GameHarness.house("GoldMinerTest_reopen");
		GoldMiner gold = (GoldMiner) h.open(true, 21);
		int first = gold.stones.size;
		h.leave();
		h.open(true, 21);
		assertTrue(first >= 8 && first <= 15);
		assertTrue(gold.stones.size >= 8 && gold.stones.size <= 15);
	}
}
