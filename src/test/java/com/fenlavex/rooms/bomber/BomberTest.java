package com.fenlavex.rooms.bomber;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class BomberTest {
	/** Opens Bomber as the menu does and waits for its character menu. */
	static Bomber open(GameHarness h) {
		Game g = h.g();
		g.appLoader.loadRoom(0);
		h.stepUntil(() -> g.app == g.bomber && !g.bomber.loadingAssets && !g.appTransition.active(), 500);
		return g.bomber;
	}

	@Test
	public void playerWhoStaysOnHisBombLosesTheRoundAndKeepsHisCharacter() {
		MathUtils.random.setSeed(3);
		GameHarness h = GameHarness.house("BomberTest_round");
		Bomber bomber = open(h);
		assertTrue(bomber.menu);
		h.tap(bomber.characterRect[2].x + 40, bomber.characterRect[2].y + 40); // the third character
		h.tap(400, 289); // play
		assertFalse(bomber.menu);
		h.stepUntil(() -> bomber.startCountdown <= 0, 200);

		h.tap(700, 100); // a bomb on the player's own tile
		assertEquals(1, bomber.bombs.size);
		h.stepUntil(() -> bomber.player.dead, 100);
		h.stepUntil(() -> !bomber.player.dead && bomber.startCountdown > 0, 200); // the next round
		assertEquals(0, bomber.bombs.size);

		h.tap(770, 450); // back to the house
		h.stepUntil(() -> h.g().app == null && !h.g().appTransition.active(), 300);
		h.close();

		GameHarness again = GameHarness.house("BomberTest_round");
		assertEquals(2, again.g().bomber.playerSkin);
	}
}
