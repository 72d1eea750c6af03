package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.shop.Prices;

public class AquariumTest {
	/**
	 * Both harnesses use this save name, so the reopened aquarium reads what the first session
	 * stored.
	 */
	static final String SAVE = "AquariumTest_fish";

	static Aquarium open(GameHarness h) {
		h.open(false, 4);
		h.step(10);
		return h.g().aquarium;
	}

	@Test
	public void fishIsBoughtFedAndKeptAfterRestart() {
		GameHarness h = GameHarness.house(SAVE);
		Game g = h.g();
		Aquarium aquarium = open(h);
		h.tap(30, 449); // the shop
		h.step(20);
		h.tap(400, 180); // its fish
		h.tap(400, 50); // buy the first one
		assertEquals(1, aquarium.fish.size);
		// This save starts the pet with 500 coins, and the first fish costs Prices.FISH[0].
		assertEquals(500 - Prices.FISH[0], g.coins);
		h.tap(770, 449); // close the shop
		h.step(20);

		h.press(754, 65); // the food dispenser, shaken over the water
		h.dragTo(430, 360, 10);
		// The dispenser is held over the water until some food has fallen, for 100 steps at most.
		h.stepUntil(() -> aquarium.food.size > 0, 100);
		h.release();
		h.stepUntil(() -> aquarium.food.size == 0, 1500); // the fish ate it all

		h.exit(770, 449); // leave
		h.close();
		Aquarium again = open(GameHarness.house(SAVE));
		assertEquals(1, again.fish.size);
		assertEquals(0, again.fish.first().type);
	}
}
