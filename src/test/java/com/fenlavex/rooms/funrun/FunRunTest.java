package com.fenlavex.rooms.funrun;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class FunRunTest {
	@Test
	public void petRunsAndJumpsToTheGoalAndGetsItsChest() {
		GameHarness h = GameHarness.house("FunRunTest_goal");
		FunRun run = (FunRun) h.open(false, 21);
		int coins = h.g().coins;

		h.press(205, 50); // right, held
		for (int i = 0; i < 600 && !run.player.inGoal; i++) { // jumping again and again: over the step and the spikes
			// Every twelfth iteration presses jump instead of stepping, 600 times at most.
			if (i % 12 == 0) h.press(740, 50);
			else h.step();
		}
		h.release();
		assertTrue(run.player.inGoal);
		assertTrue(h.g().coins > coins);

		h.exit(750, 440); // back to the house
	}
}
