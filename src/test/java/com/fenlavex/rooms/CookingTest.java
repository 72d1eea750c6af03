/*
 * Tests the cooking room. Ingredients are dragged from their shelves into the basket until they
 * match a recipe, that recipe is bought and cooked, and the pastry it makes is found among the
 * saved foods after a restart. A second test checks that an ingredient dropped beside the basket
 * does not block a recipe.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class CookingTest {
	static final String SAVE = "CookingTest_recipe";

	/** From its shelf into the basket. */
	static void putInBasket(GameHarness h, int ingredient) {
		// The shelves hold four ingredients per row, 120 px apart from x 60, with rows 125 px
		// lower each time from y 580; ingredient 5, for example, sits at (180, 455).
		float x = ingredient % 4 * 120 + 60, y = 580 - ingredient / 4 * 125;
		h.press(x, y);
		h.dragTo(140, 280, 10);
		h.release();
	}

	@Test
	public void recipeIsBoughtCookedAndItsPastryReachesTheKitchen() {
		GameHarness h = GameHarness.house(SAVE);
		Game g = h.g();
		h.open(false, 8);
		Cooking cooking = g.cooking;
		h.step(10);
		putInBasket(h, Cooking.CHOCOLATE);
		putInBasket(h, Cooking.FLOUR);
		putInBasket(h, Cooking.SUGAR);
		assertSame(cooking.recipes.get(1), cooking.recipeComplete); // chocolate, flour and sugar: pastry 0
		// The cost is the sum of the three ingredients' prices, and buying takes exactly that sum
		// from the coins.
		assertEquals(40 + 30 + 30, cooking.cost);

		int coins = g.coins;
		h.tap(418, 250); // buy
		assertEquals(coins - 100, g.coins);
		// The machine can only be started once it is ready and the basket has been emptied into
		// it.
		h.stepUntil(() -> cooking.machineReady && cooking.ingredients.size == 0, 200);
		h.tap(116, 545); // start the machine
		assertTrue(cooking.startedMachine);
		h.stepUntil(() -> !cooking.machine.active() && cooking.visualPastry == -1, 300);
		// A second tap on the machine runs it again; the cost is back to 0 once it stops.
		h.tap(298, 359); // once more
		h.stepUntil(() -> !cooking.startedMachine, 100);
		assertEquals(0, cooking.cost);

		h.exit(450, 670); // leave
		h.close();
		GameHarness again = GameHarness.house(SAVE);
		assertEquals(1, again.main.prefs.getInteger("foodSize"));
		// After the restart the saved foods must hold a single entry, the one for pastry 0.
		assertEquals("0,1,1", again.main.prefs.getString("food0")); // pastry 0 in the kitchen
		assertEquals(coins - 100, again.g().coins);
	}

	@Test
	public void anIngredientDroppedBesideTheBasketDoesNotHoldBackTheRecipe() {
		GameHarness h = GameHarness.house("CookingTest_dropped");
		h.open(false, 8);
		Cooking cooking = h.g().cooking;
		h.step(10);
		putInBasket(h, Cooking.CHOCOLATE);
		putInBasket(h, Cooking.FLOUR);
		// The drop at (380, 120) is far from the basket at (140, 280), and putInBasket picks the
		// ingredient up again while it is still flying back.
		h.drag(300, 455, 380, 120); // sugar dropped beside the basket, still going back to its shelf
		putInBasket(h, Cooking.SUGAR);
		assertSame(cooking.recipes.get(1), cooking.recipeComplete);
	}
}
