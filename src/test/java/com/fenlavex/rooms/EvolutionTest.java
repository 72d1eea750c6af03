/*
 * Tests the evolution room: after the tutorial is closed, two level-0 pets are merged by dragging
 * one onto the other. The first unlocked level, the merged pet and the closed tutorial must all
 * survive a restart.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class EvolutionTest {
	static final String SAVE = "EvolutionTest_merge";

	/**
	 * Falling pets are left out, so only pets that have landed are counted.
	 */
	static int count(Evolution evolution, int level) {
		int n = 0;
		for (Evolution.Pet pet : evolution.pets) if (pet.level == level && !pet.falling) n++;
		return n;
	}

	@Test
	public void twoPetsOfALevelMergeIntoTheNextKeptAfterRestart() {
		GameHarness h = GameHarness.house(SAVE);
		Evolution evolution = (Evolution) h.open(false, 3);
		h.stepUntil(() -> evolution.promptTutorial.getValue() == Evolution.TUTORIAL_DST, 100);
		h.tap(392, 562); // close the tutorial
		// Waits until two level-0 pets have landed, then gives them 10 more steps to settle before
		// one is dragged.
		h.stepUntil(() -> count(evolution, 0) >= 2, 500);
		h.step(10);
		int pets = evolution.pets.size;

		Evolution.Pet a = evolution.pets.get(0), b = evolution.pets.get(1);
		// Dragging pet a onto pet b's position over 30 steps makes the merge.
		h.press(a.bounds.x, a.bounds.y);
		h.dragTo(b.bounds.x, b.bounds.y, 30);
		h.release();
		h.stepUntil(() -> count(evolution, 1) == 1, 50);
		assertEquals(1, evolution.evolutionsUnlocked);
		// A merge turns two pets into one, so even with a new pet spawned meanwhile the total
		// cannot grow past the count taken before.
		assertTrue(evolution.pets.size < pets + 1);
		h.stepUntil(() -> evolution.evolution.isAnimationActive("idle"), 100);
		h.tap(240, 700); // the new level is shown until a tap
		assertFalse(evolution.evolution.active());

		h.exit(432, 634); // leave
		h.close();
		GameHarness again = GameHarness.house(SAVE);
		Evolution reopened = (Evolution) again.open(false, 3);
		again.step(20);
		// After the restart the tutorial prompt stays closed at 0.
		assertEquals(0f, reopened.promptTutorial.getValue(), 0);
		assertEquals(1, reopened.evolutionsUnlocked);
		assertEquals(1, count(reopened, 1));
	}
}
