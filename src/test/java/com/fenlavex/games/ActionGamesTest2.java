package com.fenlavex.games;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.GameHarness;
import com.fenlavex.handlers.AppsTest;
import com.fenlavex.moy6.Game;

public class ActionGamesTest2 {
	/** From the house, opens game i as the menu does and starts it by the play button of its instructions. */
	static GameHarness play(String save, int i, float playX, float playY) {
		GameHarness h = GameHarness.house(save);
		MathUtils.random.setSeed(1);
		AppsTest.open(h, true, i);
		h.tap(playX, playY);
		return h;
	}

	/** The coins earned went to the player and into the reward bar (Game.addCoins: 300 fill it). */
	static void assertPaid(Game g, int coinsBefore, int earned) {
		assertEquals(coinsBefore + earned, g.coins);
		assertEquals(earned / 300f, (float) field(g, "miniGameProgress"), 1e-4f);
	}

	/** A field that the game keeps to itself. */
	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Leaves by the exit button and comes back to the house. */
	static void exit(GameHarness h, float x, float y) {
		h.tap(x, y);
		h.stepUntil(() -> h.g().app == null && !h.g().appTransition.active(), 2000);
	}

	@Test
	public void slugSlideJumpsThroughATreeForCoinsAndStartsAgainAfterACrash() {
		GameHarness h = play("ActionGamesTest2_slugSlide", 57, 312, 245);
		Game g = h.g();
		SlugSlide slug = (SlugSlide) g.app;
		assertFalse(slug.instructions);
		int coins = g.coins;
		// jump so that the slug rises through the gap between the trees as they reach it
		float gap = slug.tree.y + (slug.tree.x - 69) * MathUtils.tan(30 * MathUtils.degRad) + 498 + 5 - 296;
		float rise = (800 - (float) Math.sqrt(640000 - 1800 * gap)) / 900;
		h.stepUntil(() -> slug.tree.x <= 69 + 16.6f + 415.7f * rise, 500);
		h.tap(240, 400);
		h.stepUntil(() -> slug.score == 1, 100);
		h.step(10);
		assertFalse(slug.gameOver);
		assertPaid(g, coins, 5);

		h.stepUntil(() -> slug.gameOver, 500); // the next tree hits the slug that stays on the ground
		h.stepUntil(() -> !slug.gameOver, 500);
		assertEquals(0, slug.score);
		assertEquals(1, g.prefs.getInteger("slugRecord"));
		exit(h, 443, 640);
	}
	@Test
	public void pineapplePenHitsTheFruitForCoinsAndStartsAgainAfterAMiss() {
		GameHarness h = play("ActionGamesTest2_pineapplePen", 53, 312, 245);
		Game g = h.g();
		PineapplePen pen = (PineapplePen) g.app;
		assertFalse(pen.instructions);
		int coins = g.coins, earned = pen.wings || pen.helmet || pen.armor ? 8 : 5;
		// fire when the fruit will be over the pen as the pen reaches it
		h.stepUntil(() -> pen.fruitAlpha == 1 && Math.abs(MathUtils.sinDeg(pen.fruitDeg
				+ (pen.fruitBounds.y - 100) / 1200 * pen.fruitSpeed * 190) * 185) < 25, 500);
		h.tap(240, 400);
		h.stepUntil(() -> pen.readyToFire, 50);
		assertPaid(g, coins, earned);

		// fire when the fruit is at its far side: the pen flies off the top
		h.stepUntil(() -> pen.fruitAlpha == 1 && Math.abs(pen.fruitBounds.x - 240) > 150, 500);
		h.tap(240, 400);
		h.stepUntil(() -> pen.gameOver, 50);
		h.stepUntil(() -> !pen.gameOver, 500);
		assertTrue(pen.readyToFire);
		assertEquals(0, pen.fruitAlpha, 0.1f);
		exit(h, 443, 640);
	}
	@Test
	public void tinyWingsRollsOverCoinsOnTheHillsAndStartsAgainWhenTheFuelRunsOut() {
		GameHarness h = play("ActionGamesTest2_tinyWings", 50, 478, 65);
		Game g = h.g();
		TinyWings wings = (TinyWings) g.app;
		assertFalse(wings.instructions);
		int coins = g.coins;
		h.stepUntil(() -> g.coins > coins, 3000); // rolling down the hills into the first row of coins
		h.step();
		assertPaid(g, coins, g.coins - coins);
		assertEquals(0, (g.coins - coins) % 2);

		h.stepUntil(() -> wings.gameOver, 5000);
		assertEquals(0, wings.fuel, 0);
		h.stepUntil(() -> !wings.gameOver, 500);
		assertEquals(1, wings.fuel, 0.01f);
		exit(h, 760, 355);
	}
	/** The rack or crane that the pet meets next on its way up, or null. */
	static Rectangle nextObstacle(Ninja ninja) {
		Rectangle next = null;
		for (Object o : ninja.obstacles) {
			Rectangle r = (Rectangle) field(o, "bounds");
			if (r.y + r.height > ninja.player.y - 32 && (next == null || r.y < next.y)) next = r;
		}
		return next;
	}

	@Test
	public void ninjaJumpsToTheWallAwayFromTheRacksAndCranesForCoinsAndStartsAgainAfterAHit() {
		GameHarness h = play("ActionGamesTest2_ninja", 42, 312, 245);
		Game g = h.g();
		Ninja ninja = (Ninja) g.app;
		assertFalse(ninja.instructions);
		int coins = g.coins;
		for (int i = 0; i < 1500 && g.coins < coins + 15; i++) {
			Rectangle next = nextObstacle(ninja);
			boolean onLeft = next != null && next.x < 100; // racks and cranes on the left start at 50
			if (next != null && !ninja.jumping && ninja.leftSide == onLeft && ninja.inputCD <= 0) h.tap(240, 400);
			else h.step();
			assertFalse(ninja.gameOver);
		}
		assertPaid(g, coins, g.coins - coins);
		assertTrue(g.coins - coins >= 15);

		h.stepUntil(() -> ninja.gameOver, 500); // staying on one wall, the pet runs into the next one
		h.stepUntil(() -> !ninja.gameOver, 500);
		assertEquals(0, ninja.obstacles.size);
		assertEquals(Ninja.LEFT_WALL, ninja.player.x, 0);
		exit(h, 443, 640);
	}
}
