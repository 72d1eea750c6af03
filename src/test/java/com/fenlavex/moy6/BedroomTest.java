/*
 * Moves to the bedroom, where tapping the lamp makes the pet sleep and dream while its sleep stat
 * rises, and a later tap wakes it.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class BedroomTest {
	@Test
	public void lampPutsThePetToSleepRestoringEnergyWithDreamsAndATapWakesIt() {
		GameHarness h = GameHarness.house("BedroomTest_sleep");
		MainRoom r = h.g().mainRoom;
		h.tap(336, 86);
		h.stepUntil(() -> !r.changingRoom && r.room == MainRoom.BEDROOM, 200);
		Bedroom b = r.bedroom;
		float[] stat = h.g().stats.stat;
		float energy = stat[Stats.SLEEP];
		h.tap(240, 616);
		assertTrue(b.sleeping);
		h.stepUntil(() -> b.dream.active(), 200);
		assertTrue(stat[Stats.SLEEP] > energy + 0.05f);

		// Any tap wakes the pet and ends its dream.
		h.tap(100, 400);
		assertFalse(b.sleeping);
		assertFalse(b.dream.active());
		energy = stat[Stats.SLEEP];
		h.step(20);
		// A delta of zero requires the stat to stay exactly unchanged over 20 awake frames.
		assertEquals(energy, stat[Stats.SLEEP], 0);
	}
}
