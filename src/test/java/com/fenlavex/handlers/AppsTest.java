/*
 * Drives the game from the house through the harness to check three cases: closing a game opened
 * from the garage returns to the garage, the drums screen draws with a landscape projection, and
 * upgrades bought in two rooms persist through a later session that never opens those rooms.
 */
package com.fenlavex.handlers;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.Matrix4;
import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class AppsTest {
	@Test
	public void hillClimbOpenedFromTheGarageGoesBackToIt() {
		GameHarness h = GameHarness.house("AppsTest_garage");
		Game g = h.g();
		h.open(false, 9);
		h.tap(747, 50); // the garage's Play
		// Waits until Hill Climb is the app, has finished loading and no transition is running, so
		// the next tap reaches its instructions screen.
		h.stepUntil(() -> g.app == g.appLoader.hillClimb && !g.app.loadingAssets && !g.appTransition.active(), 2000);
		h.tap(332, 65); // close on Hill Climb's instructions
		h.stepUntil(() -> g.app == g.garage && !g.app.loadingAssets && !g.appTransition.active(), 2000);
		h.leave();

		// The same game opened through the menu closes to the house.
		h.open(true, 19); // from the menu it goes home
		h.exit(332, 65);
	}

	@Test
	public void drumsDrawOnTheLandscapeScreen() {
		GameHarness h = GameHarness.house("AppsTest_drums");
		h.open(false, 11);
		h.step();
		Matrix4 projection = h.g().b.getProjectionMatrix();
		// An orthographic projection sets M00 to 2/width and M11 to 2/height, so these checks
		// require an 800 by 480 viewport.
		assertEquals(2f / 800, projection.val[Matrix4.M00], 1e-6f);
		assertEquals(2f / 480, projection.val[Matrix4.M11], 1e-6f);
	}

	@Test
	public void christmasAndBeachUpgradesSurviveSessionsThatNeverOpenThem() {
		// Entries are paired by index: room 17's second upgrade costs 100 and room 22's costs 300.
		int[] rooms = {17, 22}, secondCost = {100, 300};
		for (int r = 0; r < rooms.length; r++) {
			String save = "AppsTest_upgrades" + rooms[r];
			GameHarness h = GameHarness.house(save);
			h.g().coins = 1000;
			h.open(false, rooms[r]);
			h.tap(240, 50); // buy the first upgrade
			h.leave();
			h.close();
			// This whole session is opened and closed without entering the room, and the first
			// purchase must survive its save.
			GameHarness.house(save).close(); // a session in the house only
			h = GameHarness.house(save);
			Game g = h.g();
			h.open(false, rooms[r]);
			int coins = g.coins;
			h.tap(240, 50); // the second upgrade costs more than the first
			// Coins drop by exactly the second price only when the first upgrade is still owned.
			assertEquals(coins - secondCost[r], g.coins);
		}
	}
}
