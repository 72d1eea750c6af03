/*
 * Tests the garage: buying the engine upgrade through its prompt takes 200 of the 1000 coins and
 * raises the engine level, which survives a restart.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class GarageTest {
	@Test
	public void buysAnEngineUpgradeThatIsKeptAcrossARestart() {
		GameHarness h = GameHarness.house("GarageTest_upgrade");
		Game g = h.g();
		g.coins = 1000;
		h.open(false, 9);
		h.tap(610, 256); // the engine
		// The prompt's coin button is only tapped once the prompt tween reaches PROMPT_DST, when
		// the prompt is fully shown.
		h.stepUntil(() -> g.garage.promptTween.getValue() == Garage.PROMPT_DST, 100);
		h.tap(396, 86); // the prompt's coins
		assertEquals(800, g.coins);
		assertEquals(1, g.garage.levelEngine);
		h.tap(541, 348); // the prompt's close
		h.stepUntil(() -> g.garage.promptTween.getValue() == 0, 100);
		h.exit(752, 383);
		h.close();

		// A fresh harness on the same save must read the engine level back as 1.
		assertEquals(1, GameHarness.house("GarageTest_upgrade").g().garage.levelEngine);
	}
}
