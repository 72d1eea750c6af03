package com.fenlavex.handlers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class AppsTest {
	/** Opens the app as the menu does, plays a little, leaves; answers what went wrong, or "". */
	static String open(boolean game, int i) {
		try {
			GameHarness h = GameHarness.house("AppsTest_" + (game ? "game" : "room") + i);
			Game g = h.g();
			if (game) g.appLoader.loadGame(i); else g.appLoader.loadRoom(i);
			h.stepUntil(() -> g.app != null && !g.app.loadingAssets && !g.appTransition.active(), 2000);
			AppHandler app = g.app;
			for (int k = 0; k < 6; k++) {
				h.step(20);
				h.tap(100 + 60 * k, 300 + 50 * k);
			}
			h.step(100);
			if (g.app == app) app.leave();
			h.stepUntil(() -> g.app == null && !g.appTransition.active(), 2000);
			return "";
		} catch (Throwable t) {
			return (game ? "game " : "room ") + i + ": " + t + "\n";
		}
	}

	@Test
	public void everyGameAndRoomOpensFromTheMenuAndComesBackToTheHouse() {
		StringBuilder failures = new StringBuilder();
		for (int i = 0; i < 58; i++) failures.append(open(true, i));
		for (int i = 0; i < 24; i++) failures.append(open(false, i));
		assertEquals("", failures.toString());
	}
}
