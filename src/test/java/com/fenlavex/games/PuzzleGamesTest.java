package com.fenlavex.games;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

/** The puzzle games, in the menu's order: each opens, starts by its play button, pays, ends and restarts, and goes home. */
public class PuzzleGamesTest {
	GameHarness h;
	Game g;

	/** Opens game {@code i} from the house as the menu does and waits until it shows. */
	void open(String save, int i) {
		h = GameHarness.house(save);
		g = h.g();
		g.appLoader.loadGame(i);
		h.stepUntil(() -> g.app != null && !g.app.loadingAssets && !g.appTransition.active(), 2000);
	}

	/** The game paid coins, and they went into the reward bar (Game.miniGameProgress, the bar's fill). */
	void paid(int coins) throws Exception {
		assertTrue("coins " + g.coins + " from " + coins, g.coins > coins);
		Field progress = Game.class.getDeclaredField("miniGameProgress");
		progress.setAccessible(true);
		assertEquals((g.coins - coins) / 300f, progress.getFloat(g), 1e-4f);
	}

	/** Taps the game's exit and waits for the house. */
	void home(float x, float y) {
		h.tap(x, y);
		h.stepUntil(() -> g.app == null && !g.appTransition.active(), 2000);
	}

	@Test
	public void stairs() throws Exception {
		open("Stairs_test", 26);
		Stairs s = (Stairs) g.app;
		h.tap(312, 245);
		int coins = g.coins;
		for (int i = 0; i < 8; i++) {
			Stairs.Step next = null;
			for (Stairs.Step st : s.steps) if (st.index == s.sheepStep) next = st;
			if (next.right == !s.sheepFlip) h.tap(120, 60); else h.tap(360, 60);
		}
		paid(coins);
		Stairs.Step next = null;
		for (Stairs.Step st : s.steps) if (st.index == s.sheepStep) next = st;
		if (next.right == !s.sheepFlip) h.tap(360, 60); else h.tap(120, 60); // the wrong way: it falls
		h.stepUntil(() -> s.gameOver, 200);
		h.stepUntil(() -> !s.gameOver && s.sheepStep == 1, 200);
		home(443, 640);
	}
}
