package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class MainShopTest {
	static final int FIRST = 0; // the first category of a room's shop

	/** Opens the shop of the room the pet is in, as the player does: the menu button, then its shop button. */
	static void openShop(GameHarness h) {
		h.step(30);
		h.tap(56, 86);
		h.step(30);
		h.tap(83, 180);
		// Waits for the opening tween to end, so taps reach the shop's buttons.
		h.stepUntil(() -> h.g().roomShop.active && !h.g().roomShop.tweenActive, 100);
	}

	static void buy(GameHarness h) {
		h.tap(240, 50);
		h.step(5);
	}

	static void next(GameHarness h) {
		h.tap(395, 50);
		h.step(5);
	}

	static void leave(GameHarness h) {
		h.tap(440, 667);
		h.stepUntil(() -> !h.g().roomShop.active && !h.g().roomShop.tweenActive, 100);
	}

	@Test
	public void boughtRoomItemsAreKeptAfterRestart() {
		GameHarness h = GameHarness.house("shopBuy");
		// Level 4 allows the items bought here but not the level-5 one.
		h.g().stats.level = 4;
		h.step(30);
		h.tap(243, 86); // to the bathroom
		h.stepUntil(() -> h.g().mainRoom.room == MainRoom.BATHROOM && !h.g().mainRoom.changingRoom, 100);
		openShop(h);
		// 2100 = 700 + 1300, leaving 100.
		h.g().coins = 2100;
		next(h); // item 1: 700 coins
		buy(h);
		next(h);
		next(h); // item 3: 1300 coins
		buy(h);
		assertEquals(100, h.g().coins);
		leave(h);
		// The last item bought is the one equipped.
		assertEquals(3, h.g().mainRoom.interior[MainRoom.BATHROOM][FIRST]);
		h.close();

		GameHarness again = GameHarness.house("shopBuy");
		assertEquals(3, again.g().mainRoom.interior[MainRoom.BATHROOM][FIRST]);
		// Item 1, bought earlier, stays unlocked though item 3 is equipped.
		assertTrue(again.g().roomShop.storage[MainRoom.BATHROOM].isUnlocked(FIRST, 1));
		assertEquals(100, again.g().coins);
	}

	@Test
	public void purchaseRules() {
		GameHarness h = GameHarness.house("shopRules");
		h.g().stats.level = 4;
		openShop(h); // kitchen
		MainShop shop = h.g().roomShop;

		next(h); // item 1: 600 coins, more than the 500 the pet has
		buy(h);
		// Too few coins: nothing is charged and nothing unlocked.
		assertEquals(500, h.g().coins);
		assertFalse(shop.storage[MainRoom.KITCHEN].isUnlocked(FIRST, 1));

		next(h);
		next(h); // item 3: unlocked by a rewarded video
		buy(h);
		assertTrue(shop.storage[MainRoom.KITCHEN].isUnlocked(FIRST, 3));
		// The video unlock costs no coins.
		assertEquals(500, h.g().coins);

		next(h); // item 4: needs level 5
		// Plenty of coins, so only the level rule can block this purchase.
		h.g().coins = 5000;
		buy(h);
		assertEquals(5000, h.g().coins);
		assertFalse(shop.storage[MainRoom.KITCHEN].isUnlocked(FIRST, 4));

		next(h);
		next(h);
		next(h);
		// Four nexts from item 4 wrap past the last item back to item 0.
		next(h); // item 0 again, already owned: equipped for free
		buy(h);
		assertEquals(5000, h.g().coins);
		leave(h);
		// Buying the owned item 0 equipped it again.
		assertEquals(0, h.g().mainRoom.interior[MainRoom.KITCHEN][FIRST]);
	}
}
