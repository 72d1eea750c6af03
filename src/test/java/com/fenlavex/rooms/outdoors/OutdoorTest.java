package com.fenlavex.rooms.outdoors;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class OutdoorTest {
	static void waitForShop(GameHarness h, Outdoor outdoor) {
		h.stepUntil(() -> !outdoor.shop.tweenActive, 100);
		// 15 more steps pass after the tween before the next tap.
		h.step(15);
	}

	@Test
	public void petWalksToTheChestOpensItAndTheBoughtThemeStaysAfterRestart() {
		GameHarness h = GameHarness.house("OutdoorTest_chest");
		Outdoor outdoor = (Outdoor) h.open(false, 15);
		Chest chest = outdoor.chest;
		// The chest is put at a known spawn so that walking left reaches it.
		chest.bounds.setPosition(chest.spawnX[2], chest.spawnY[2]); // its place on the grass left of the house
		int coins = h.g().coins;

		h.press(55, 50); // the left arrow, held
		h.stepUntil(() -> chest.opened, 100);
		h.release();
		// While walking, the outdoor view has moved more than 100 to the left.
		assertTrue(outdoor.bounds.x < -100);
		assertEquals(coins + 10, h.g().coins);

		h.tap(30, 350); // the shop
		waitForShop(h, outdoor);
		h.g().coins = 2500;
		h.tap(555, 50); // the next theme
		h.tap(400, 50); // buy it
		// The theme costs 2000 of the 2500 set above.
		assertEquals(500, h.g().coins);
		h.tap(750, 440); // close the shop
		waitForShop(h, outdoor);
		assertFalse(outdoor.shop.active);
		assertEquals(1, outdoor.theme);
		h.exit(750, 440); // back to the house
		h.close();

		GameHarness again = GameHarness.house("OutdoorTest_chest");
		assertEquals(1, again.g().outdoor.theme);
		assertTrue(again.g().outdoor.shop.storage.isUnlocked(0, 1));
		assertEquals(500, again.g().coins);
	}
}
