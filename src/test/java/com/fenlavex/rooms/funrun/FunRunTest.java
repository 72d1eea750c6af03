package com.fenlavex.rooms.funrun;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class FunRunTest {
	static FunRun open(GameHarness h) {
		Game g = h.g();
		g.appLoader.loadRoom(21);
		h.stepUntil(() -> g.app == g.funrun && !g.funrun.loadingAssets && !g.appTransition.active(), 500);
		return g.funrun;
	}

	@Test
	public void petRunsAndJumpsToTheGoalAndGetsItsChest() {
		GameHarness h = GameHarness.house("FunRunTest_goal");
		FunRun run = open(h);
		int coins = h.g().coins;

		h.press(205, 50); // right, held
		for (int i = 0; i < 600 && !run.player.inGoal; i++) { // jumping again and again: over the step and the spikes
			if (i % 12 == 0) h.press(740, 50);
			else h.step();
		}
		h.release();
		assertTrue(run.player.inGoal);
		assertTrue(h.g().coins > coins);

		h.tap(750, 440); // back to the house
		h.stepUntil(() -> h.g().app == null && !h.g().appTransition.active(), 300);
	}
}
