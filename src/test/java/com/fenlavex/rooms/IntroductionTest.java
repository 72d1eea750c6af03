/*
 * Plays the first start of the game through the introduction with the harness's taps and drags:
 * naming the pet, closing the box, washing with sponge and shower, feeding, then the lamp. Each
 * stage is awaited through intro.stage and its tweens, and stats entries 1, 0 and 2 must each
 * reach 1 after washing, feeding and sleeping.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class IntroductionTest {
	@Test
	public void firstStartGoesThroughTheIntroductionToTheHouse() {
		GameHarness h = new GameHarness("IntroductionTest").started();
		Game g = h.g();
		Introduction intro = g.introduction;
		assertSame(intro, g.app);
		// Set before the hatching tap, so the naming step finds "Rex" in the harness input.
		h.input.text = "Rex";

		h.stepUntil(() -> intro.opening.isAnimationActive("1_idle"), 200);
		h.tap(240, 281); // the egg hatches, the pet is named
		h.stepUntil(() -> intro.stage == 0, 300);
		assertEquals("Rex", g.name);

		h.tap(240, 100); // the box closes
		h.stepUntil(() -> intro.stage == 1 && intro.cleanTween.getValue() == 1, 500);

		h.press(96, 131); // the sponge, then the shower
		h.dragTo(240, 265, 5);
		// Swings the sponge between x 200 and 280, whichever side of 240 the pointer is not on,
		// until needSponge clears.
		h.stepUntil(() -> { h.dragTo(200 + (h.main.x < 240 ? 80 : 0), 265, 3); return !intro.needSponge; }, 600);
		h.release();
		h.step(20);
		h.press(240, 600);
		// The shower swings the same way between x 110 and 370 until every static bubble is gone.
		h.stepUntil(() -> { h.dragTo(h.main.x < 240 ? 370 : 110, 500, 6); return intro.staticBubbles.size == 0; }, 300);
		h.release();
		h.stepUntil(() -> intro.stage == 2, 100);
		assertEquals(1, g.stats.stat[1], 0);

		h.stepUntil(() -> intro.foodTween.getValue() == 1, 100); // the food
		h.press(240, 86);
		h.dragTo(240, 240, 5);
		h.release();
		h.stepUntil(() -> intro.stage == 3, 500);
		assertEquals(1, g.stats.stat[0], 0);

		h.exit(381, 160); // the lamp: the pet sleeps, then the house
		assertFalse(h.main.introduction);
		assertTrue(h.main.prefs.getBoolean("introductionCompleted"));
		assertEquals(1, g.stats.stat[2], 0);
	}
}
