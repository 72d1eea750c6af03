package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class ZooTest {
	static int animals(Zoo zoo) {
		int n = 0;
		for (Zoo.Habitat habitat : zoo.habitats) n += habitat.animals.size;
		return n;
	}

	@Test
	public void theLotteryWinsAnAnimalThatIsKeptAcrossARestart() {
		// A fixed seed makes the wheel's outcome the same on every run.
		MathUtils.random.setSeed(6);
		GameHarness h = GameHarness.house("ZooTest_lottery");
		Game g = h.g();
		g.coins = 1000;
		h.open(false, 16);
		Zoo zoo = g.zoo;
		assertEquals(1, animals(zoo));

		h.tap(31, 560); // the lottery machine
		h.stepUntil(() -> zoo.lotteryActive, 100);
		h.tap(400, 400); // its lever
		// The first spin costs 400 of the 1000; the next spin is priced at 500, and that price is
		// saved.
		assertEquals(600, g.coins);
		assertEquals(500, zoo.wheelCost);
		h.stepUntil(() -> animals(zoo) == 2, 300); // the wheel slows down and a ball comes out
		h.stepUntil(() -> !zoo.stoppedWheel, 100); // the prize shows, the wheel is ready again
		h.tap(432, 640); // back to the habitats
		h.stepUntil(() -> !zoo.lotteryActive && zoo.lotteryTween.getValue() == 0, 300);
		h.exit(432, 640);
		h.close();

		Zoo again = GameHarness.house("ZooTest_lottery").g().zoo;
		assertEquals(2, animals(again));
		assertEquals(500, again.wheelCost);
	}
}
