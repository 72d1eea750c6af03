/*
 * Walks the pet to the bucket, picks it up, then steers it under falling drops each frame until
 * the coins change once.
 */
package com.fenlavex.rooms.highschool;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.GameHarness;

public class HighschoolTest {
	/** Holds, of the arrows, the one toward the first drop still above the bucket (0: none); answers it. */
	static int walkUnderADrop(GameHarness h, Highschool school, int held) {
		float bucket = school.bucketBounds.x + school.bucketBounds.width / 2, dropX = bucket;
		for (Highschool.Drop drop : school.drops)
			if (drop.bounds.y > school.bucketBounds.y + 20) {
				dropX = drop.bounds.x;
				break;
			}
		// More than 15 px right of the bucket centre gives the right arrow (205), more than 15 px
		// left the left one (55), else none: bucket 300 and drop 320 give 205.
		int arrow = dropX > bucket + 15 ? 205 : dropX < bucket - 15 ? 55 : 0;
		if (arrow == held) h.step();
		else if (held != 0) h.release();
		else h.press(arrow, 50);
		// Switching arrows takes two frames: first a release that returns 0, then a press.
		return arrow == held || held == 0 ? arrow : 0;
	}

	@Test
	public void petTakesTheBucketInTheBathroomAndCatchesDrops() {
		MathUtils.random.setSeed(7);
		GameHarness h = GameHarness.house("HighschoolTest_drops");
		Highschool school = (Highschool) h.open(false, 23);
		int coins = h.g().coins;

		h.press(205, 50); // right, held
		h.stepUntil(() -> school.canPickupBucket, 300);
		h.release();
		h.tap(750, 170); // take the bucket
		assertTrue(school.usingBucket);

		int held = 0;
		for (int i = 0; i < 1000 && h.g().coins == coins; i++) held = walkUnderADrop(h, school, held);
		if (held != 0) h.release();
		// The loop stops at the first change in coins, which must be exactly 2.
		assertEquals(coins + 2, h.g().coins);

		h.exit(750, 440); // back to the house
	}
}
