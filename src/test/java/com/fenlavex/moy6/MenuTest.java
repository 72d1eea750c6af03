package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.fenlavex.GameHarness;

public class MenuTest {
	@Test
	public void opensAGameAndARoomFromTheAppWindowAndComesBack() {
		GameHarness h = GameHarness.house("MenuTest_apps");
		Game g = h.g();
		h.step(10);
		h.tap(56, 86); // the menu button
		h.step(30);
		h.tap(83, 340); // its apps button
		h.stepUntil(() -> g.menu.appWindowOpen, 100);

		h.tap(280, 30); // the puzzle category
		h.tap(420, 325); // its eleventh icon
		// Waits for assets and the transition, so the close tap reaches the game.
		h.stepUntil(() -> g.app != null && !g.app.loadingAssets && !g.appTransition.active(), 300);
		assertSame(g.appLoader.planets, g.app);
		h.step(30);
		h.tap(168, 245); // close, on the game's instructions
		h.stepUntil(() -> !g.appTransition.active(), 100);
		assertNull(g.app);

		h.tap(360, 30); // the recreation category
		h.tap(60, 325); // its eighth icon
		h.stepUntil(() -> g.app != null && !g.appTransition.active(), 300);
		assertSame(g.drums, g.app);
		h.tap(752, 383); // the room's exit, in landscape
		h.stepUntil(() -> !g.appTransition.active(), 100);
		assertNull(g.app);
		// Leaving the landscape room restores portrait.
		assertTrue(h.main.portrait);

		h.tap(445, 765); // close the app window
		h.step(30);
		// Input goes back to the house's detector once the window closes.
		assertSame(g.mainRoom.detector, Gdx.input.getInputProcessor());
	}
}
