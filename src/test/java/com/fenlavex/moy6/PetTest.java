/*
 * Tests the pet's reactions: a tap on the pet plays one of its poked animations before it idles
 * again, and a random event plays in the room the pet was sent to.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class PetTest {
	/**
	 * True when any of the five poked animations, 0 to 4, is playing under the prefix of the pet's
	 * current mood.
	 */
	static boolean poked(Pet pet) {
		for (int i = 0; i <= 4; i++)
			if (pet.spine.isAnimationActive(Pet.moodPrepend[pet.mood] + "_poked" + i)) return true;
		return false;
	}

	@Test
	public void pokingThePetPlaysItsReactionThenIdles() {
		GameHarness h = GameHarness.house("PetTest_poke");
		Pet pet = h.g().pet;
		h.step(10);
		h.tap(240, 250);
		assertTrue(poked(pet));
		h.step(40);
		assertTrue(pet.isAnimationActive("idle0"));
	}

	@Test
	public void randomEventPlaysInTheRoomThePetIsIn() {
		GameHarness h = GameHarness.house("PetTest_event");
		MainRoom room = h.g().mainRoom;
		h.step(10);
		h.tap(243, 86); // the bathroom button
		// The step count only bounds how long the test waits for the event to start.
		h.stepUntil(() -> room.randomEvent.active(), 50 * 25 + 10);
		assertEquals(MainRoom.BATHROOM, room.roomWithEvent);
		boolean bathroomEvent = false;
		for (int e : Bathroom.POSSIBLE_EVENTS) bathroomEvent |= room.randomEvent.isAnimationActive(MainRoom.EVENT_NAMES[e]);
		assertTrue(bathroomEvent);
		// Once the event is active, its timer must lie within 59 to 180.
		assertTrue(room.randomEventT >= 59 && room.randomEventT <= 180);
	}
}
