package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.GameHarness;

public class GardenTest {
	static final String SAVE = "GardenTest_grow";
	/** Where the finger takes each tool so that its tip is over the first bed's plant. */
	static final float[] TO_X = {0, 70, 40, 50}, TO_Y = {0, 490, 420, 520};

	static Garden open(GameHarness h) {
		h.open(false, 1);
		h.step(30);
		return h.g().garden;
	}

	static float toolX(int tool) {
		// Tools sit 120 apart from x 60, so tool 2 is at 300.
		return 60 + 120 * tool;
	}

	/** Takes the tool that the plant asks for (buying it when there is none) and holds it over the plant. */
	static void treat(GameHarness h, Garden garden) {
		Garden.Flower flower = garden.flowers.first();
		// Up to three needs can follow one another before the plant is cared for.
		for (int tries = 0; tries < 3 && flower.problem != Garden.NONE; tries++) {
			int tool = flower.problem;
			// Tools below WATER get used up; when none is left, a tap on the tool buys one.
			if (tool < Garden.WATER && garden.toolsAvailable[tool] == 0) h.tap(toolX(tool), 90);
			h.press(toolX(tool), 90);
			h.dragTo(TO_X[tool], TO_Y[tool], 10);
			// The tool is held until the need is met or it is no longer being dragged, for 200
			// steps at most.
			for (int i = 0; i < 200 && flower.problem != Garden.NONE && garden.tool[tool].draging(); i++) h.step();
			h.release();
			h.step(30);
		}
		assertEquals(Garden.NONE, flower.problem);
	}

	@Test
	public void plantGrowsThroughItsCareAndIsHarvestedForCoins() {
		// A fixed seed keeps the plant's needs the same on every run.
		MathUtils.random.setSeed(3);
		GameHarness h = GameHarness.house(SAVE);
		Garden garden = open(h);
		h.drag(toolX(Garden.SEED), 90, 80, 470); // the seed onto the first bed
		assertEquals(1, garden.flowers.size);
		assertEquals(0, garden.toolsAvailable[Garden.SEED]);
		treat(h, garden);
		assertEquals(1, garden.flowers.first().age);
		h.exit(455, 640);
		h.close();

		// two hours later the plant is back with a new need
		h.main.prefs.putLong("lastTimePlayed", h.main.prefs.getLong("lastTimePlayed") - 120).flush();
		h = GameHarness.house(SAVE);
		garden = open(h);
		assertEquals(1, garden.flowers.size);
		Garden.Flower flower = garden.flowers.first();
		assertEquals(1, flower.age);
		assertEquals(0, flower.slot);
		assertNotEquals(Garden.NONE, flower.problem);

		for (int i = 0; i < 12 && flower.age < 3; i++) {
			treat(h, garden);
			// Time is passed directly here rather than by another restart.
			garden.elapseTime(120);
		}
		assertTrue(flower.readyForHarvest);
		int coins = h.g().coins;
		h.tap(80, 530);
		assertEquals(0, garden.flowers.size);
		assertEquals(coins + 100, h.g().coins);
	}
}
