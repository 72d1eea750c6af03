/*
 * Plays one round with the third character, drops a bomb on the player's own tile and waits for
 * death and the next countdown. A restart must still give playerSkin 2.
 */
package com.fenlavex.rooms.bomber;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.GameHarness;

public class BomberTest {
	@Test
	public void playerWhoStaysOnHisBombLosesTheRoundAndKeepsHisCharacter() {
		// The fixed seed makes the round repeat the same way each run.
		MathUtils.random.setSeed(3);
		GameHarness h = GameHarness.house("BomberTest_round");
		Bomber bomber = (Bomber) h.open(false, 0);
		assertTrue(bomber.menu);
		// Index 2 is the third character, tapped 40 px inside its rectangle.
		h.tap(bomber.characterRect[2].x + 40, bomber.characterRect[2].y + 40); // the third character
		h.tap(400, 289); // play
		assertFalse(bomber.menu);
		h.stepUntil(() -> bomber.startCountdown <= 0, 200);

		h.tap(700, 100); // a bomb on the player's own tile
		assertEquals(1, bomber.bombs.size);
		h.stepUntil(() -> bomber.player.dead, 100);
		h.stepUntil(() -> !bomber.player.dead && bomber.startCountdown > 0, 200); // the next round
		assertEquals(0, bomber.bombs.size);

		h.exit(770, 450); // back to the house
		h.close();

		GameHarness again = GameHarness.house("BomberTest_round");
		assertEquals(2, again.g().bomber.playerSkin);
	}
}
