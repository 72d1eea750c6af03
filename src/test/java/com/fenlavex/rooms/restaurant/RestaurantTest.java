package com.fenlavex.rooms.restaurant;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.Circle;
import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class RestaurantTest {
	/** Taps a station and waits until the pet has walked there and done its work. */
	static void go(GameHarness h, Player p, int station) {
		// Within 3 units of the target counts as arrived. The two extra steps give the game a
		// couple of frames after arrival before the caller checks its state.
		Circle c = p.stations[station];
		h.tap(c.x, c.y);
		h.stepUntil(() -> p.pos.dst(p.target) <= 3, 200);
		h.step(2);
	}

	@Test
	public void aStoveBoughtInTheShopStaysAcrossARestart() {
		GameHarness h = GameHarness.house("RestaurantTest_shop");
		Game g = h.g();
		// 1000 coins leaves 600 once the stove is bought below, so the stove costs 400.
		g.coins = 1000;
		g.stats.level = 2;
		Restaurant r = (Restaurant) h.open(false, 18);
		h.tap(35, 350); // the shop, on the left stove
		// The shop items are tapped only once its tween reaches 1, fully open.
		h.stepUntil(() -> r.shop.tween.getValue() == 1, 100);
		h.tap(555, 50); // the next stove
		h.tap(400, 50); // buy it
		assertEquals(600, g.coins);
		h.tap(770, 449); // close the shop
		h.stepUntil(() -> r.shop.tween.getValue() == 0, 100);
		assertEquals(1, r.interior[Restaurant.Category.STOVEL.ordinal()]);
		h.exit(770, 449);
		h.close();

		// Same name as above, so this harness should load what the first one saved.
		Restaurant again = GameHarness.house("RestaurantTest_shop").g().restaurant;
		assertEquals(1, again.interior[Restaurant.Category.STOVEL.ordinal()]);
		assertTrue(again.storage.isUnlocked(Restaurant.Category.STOVEL.ordinal(), 1));
	}

	@Test
	public void takesAnOrderCooksItServesItAndIsPaid() {
		GameHarness h = GameHarness.house("RestaurantTest_serve");
		Game g = h.g();
		Restaurant r = (Restaurant) h.open(false, 18);
		Player p = r.player;
		h.stepUntil(() -> {
			for (Customer c : r.customer) if (c.atOrderDesk) return true;
			return false;
		}, 500);
		// Takes the first of the three customers at the desk. customer[2] is taken without
		// checking it.
		Customer c = r.customer[0].atOrderDesk ? r.customer[0] : r.customer[1].atOrderDesk ? r.customer[1] : r.customer[2];
		int coins = g.coins;

		go(h, p, c.index); // take the order
		assertFalse(c.waitingToOrder);
		for (int station : Player.DISHES[c.dishToOrder]) {
			go(h, p, station); // an ingredient, or the appliance that cooks them
			// Stations POT through CUTTING have timers indexed from POT, so POT itself uses
			// timer[0].
			if (station >= Player.POT && station <= Player.CUTTING) {
				Timer t = r.timer[station - Player.POT];
				h.stepUntil(() -> t.completed, 200);
				go(h, p, station); // take it out
			}
		}
		assertEquals(Player.DISHES[c.dishToOrder].length, c.step);
		go(h, p, c.index); // serve
		assertTrue(c.eatingDish);
		h.stepUntil(() -> c.readyToPay, 200);
		go(h, p, c.index); // the bill
		assertEquals(coins + 17, g.coins); // 15 and a smile for a short wait
		assertTrue(c.leaving);

		h.exit(770, 449);
	}
}
