/*
 * Checks the gym room: tapping the treadmill starts a run that raises fitness and clears the
 * treadmill guide, and tapping the ball throws it upward.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class GymTest {
	/** Starts in the house and taps the gym's button (its stat circle) until the pet is there. */
	static GameHarness gym(String save) {
		GameHarness h = GameHarness.house(save);
		MainRoom r = h.g().mainRoom;
		h.tap(429, 86);
		h.stepUntil(() -> !r.changingRoom && r.room == MainRoom.GYM, 200);
		return h;
	}

	@Test
	public void tapsOnTheTreadmillMakeThePetRunRaisingFitnessUntilTheGuideGoes() {
		GameHarness h = gym("GymTest_treadmill");
		Gym gym = h.g().mainRoom.gym;
		float[] stat = h.g().stats.stat;
		float fitness = stat[Stats.FITNESS];
		// The guide flag is set on a fresh save.
		assertTrue(h.g().treadmillGuide);
		h.tap(240, 300);
		assertTrue(gym.treadmillActive);
		h.step(20);
		assertTrue(stat[Stats.FITNESS] > fitness);

		// Repeated taps keep the pet running until fitness is nearly full.
		for (int i = 0; i < 15; i++) h.tap(240, 300);
		// Waits up to 1000 frames for the treadmill to stop by itself.
		h.stepUntil(() -> !gym.treadmillActive, 1000);
		assertTrue(stat[Stats.FITNESS] > 0.95f);
		assertFalse(h.g().treadmillGuide);
	}

	@Test
	public void aTapThrowsTheBasketballUp() {
		GameHarness h = gym("GymTest_ball");
		Gym gym = h.g().mainRoom.gym;
		h.step(50);
		// After 50 settling frames, y is the ball's resting height and top keeps the highest y
		// reached over the next 40 frames.
		float y = gym.ballBounds.y, top = y;
		h.tap(gym.ballBounds.x, y);
		for (int i = 0; i < 40; i++) {
			h.step();
			top = Math.max(top, gym.ballBounds.y);
		}
		assertTrue(top > y + 200);
	}
}
