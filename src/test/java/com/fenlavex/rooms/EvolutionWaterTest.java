/*
 * Tests the water version of the evolution room: once the tutorial is closed, two swimming fish
 * are merged by dragging one onto the other. The unlocked level, the merged fish and the closed
 * tutorial must survive a restart.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class EvolutionWaterTest {
	static final String SAVE = "EvolutionWaterTest_merge";

	/**
	 * Unlike the land version, no falling fish are left out of the count.
	 */
	static int count(EvolutionWater water, int level) {
		int n = 0;
		for (EvolutionWater.Fish fish : water.pets) if (fish.level == level) n++;
		return n;
	}

	/**
	 * Only a fish between x 100 and 380 is taken as reachable by a press.
	 */
	static boolean inView(EvolutionWater.Fish fish) {
		return fish.bounds.x > 100 && fish.bounds.x < 380;
	}

	@Test
	public void twoFishOfALevelMergeIntoTheNextKeptAfterRestart() {
		GameHarness h = GameHarness.house(SAVE);
		EvolutionWater water = (EvolutionWater) h.open(false, 6);
		h.stepUntil(() -> water.promptTutorial.getValue() == EvolutionWater.TUTORIAL_DST, 100);
		h.tap(392, 562); // close the tutorial
		// Fish swim in over time, so the test waits until the first two are both in view.
		h.stepUntil(() -> water.pets.size >= 2 && inView(water.pets.get(0)) && inView(water.pets.get(1)), 1500);

		// the player takes the first fish and follows the second one with it
		EvolutionWater.Fish a = water.pets.get(0), b = water.pets.get(1);
		h.press(a.bounds.x, a.bounds.y);
		// A first 25 px step towards b starts the drag in b's direction.
		h.dragTo(a.bounds.x + (b.bounds.x > a.bounds.x ? 25 : -25), a.bounds.y, 1);
		// Because b keeps swimming, each of these one-step drags aims at b's current bounds.
		for (int i = 0; i < 10; i++) h.dragTo(b.bounds.x, b.bounds.y, 1);
		h.release();
		h.stepUntil(() -> count(water, 1) == 1, 50);
		assertEquals(1, water.evolutionsUnlocked);
		h.stepUntil(() -> water.evolution.isAnimationActive("idle"), 100);
		h.tap(240, 700); // the new level is shown until a tap
		assertFalse(water.evolution.active());

		h.exit(432, 634); // leave
		h.close();
		GameHarness again = GameHarness.house(SAVE);
		EvolutionWater reopened = (EvolutionWater) again.open(false, 6);
		again.step(20);
		assertEquals(0f, reopened.promptTutorial.getValue(), 0);
		assertEquals(1, reopened.evolutionsUnlocked);
		assertEquals(1, count(reopened, 1));
	}
}
