package com.fenlavex.rooms.platformer;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class PlatformerTest {
	/** Opens the platformer as the menu does and waits until it shows, as long as any app may take to load. */
	static Platformer open(GameHarness h) {
		Game g = h.g();
		// The room is loaded through the app loader, as the menu does, not through the harness's
		// open.
		g.appLoader.loadRoom(19);
		// This waits up to 2000 steps, each also sleeping 1 ms for the threaded asset load.
		h.stepUntil(() -> shown(g), 2000);
		return g.platformer;
	}

	/** The platformer shows; until then its assets, loading on a thread of their own, get a moment of each frame as on a device. */
	static boolean shown(Game g) {
		if (g.app == g.platformer && !g.platformer.loadingAssets && !g.appTransition.active()) return true;
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return false;
	}

	@Test
	public void petRunsThroughTheFirstLevelAndTheSecondStaysUnlockedAfterRestart() {
		MathUtils.random.setSeed(5);
		GameHarness h = GameHarness.house("PlatformerTest_level");
		Platformer p = open(h);
		h.tap(160, 120); // the first world
		h.step(30);
		h.tap(134, 320); // its first level
		h.stepUntil(() -> !p.menuActive && !p.overlay.active(), 200);
		// The second level starts locked, so the check after the restart shows this win unlocked
		// it.
		assertFalse(p.prefs.getBoolean("platformerLevelUnlocked1"));

		h.press(230, 50); // right, held
		h.stepUntil(() -> p.player.keyObtained[0], 100); // the key of the locked wall, on the way
		// Jump is pressed while right is still held.
		h.press(730, 50); // and jump, held: hopping over the holes and the enemies to the door
		h.stepUntil(() -> p.victoryScreen, 500);
		h.release();

		h.step(50);
		h.exit(770, 450); // back to the house
		h.close();

		GameHarness again = GameHarness.house("PlatformerTest_level");
		assertTrue(again.g().platformer.prefs.getBoolean("platformerLevelUnlocked1"));
	}
}
