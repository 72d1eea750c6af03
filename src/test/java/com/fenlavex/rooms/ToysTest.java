/*
 * Buys materials in the toys room (room 13), crafts the first toy from them and checks that the
 * toy, the unlocks and the emptied materials remain after reopening the same save.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class ToysTest {
	static final String SAVE = "ToysTest_craft";

	static Toys open(GameHarness h) {
		h.open(false, 13);
		h.step(10);
		return h.g().toys;
	}

	@Test
	public void materialsAreBoughtAndASpinnerCraftedKeptAfterRestart() {
		GameHarness h = GameHarness.house(SAVE);
		Game g = h.g();
		Toys toys = open(h);
		g.coins = 2000;
		h.tap(690, 75); // two of the first material
		h.tap(690, 75);
		for (int i = 0; i < 3; i++) h.tap(725, 138); // the fourth material
		h.tap(690, 75);
		// 2000 − 2 × 250 − 750 leaves 750 coins.
		assertEquals(2000 - 2 * 250 - 750, g.coins);
		assertEquals(2, toys.getMaterialQuantity(0));
		assertEquals(1, toys.getMaterialQuantity(3));
		h.step(50); // they land

		h.tap(56, 32); // the blueprints
		h.stepUntil(() -> toys.menuTween.getValue() == 1, 100);
		assertTrue(toys.gotMatsForItem(0));
		h.tap(191, 398); // craft the spinner, the first toy
		assertEquals(1, toys.toys.size);
		assertEquals(0, toys.toys.first().type);
		// Crafting uses up both materials.
		assertEquals(0, toys.getMaterialQuantity(0) + toys.getMaterialQuantity(3));
		assertFalse(toys.toyLocked[1]); // the toys made from it are unlocked
		h.step(60);

		h.exit(770, 450); // leave
		h.close();
		Toys again = open(GameHarness.house(SAVE));
		assertEquals(1, again.toys.size);
		assertEquals(0, again.toys.first().type);
		assertFalse(again.toyLocked[1]);
		// Crafting toy 0 unlocks toy 1 but leaves toy 3 locked.
		assertTrue(again.toyLocked[3]);
		// No material entries remain once both are used.
		assertEquals(0, again.materials.size);
	}
}
