package com.fenlavex.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.GameHarness;

public class TransitionTest {
	@Test
	public void runsItsListenerOnceAtBlackAndAgainWhenRestartedWhileFadingIn() {
		GameHarness h = GameHarness.house("TransitionTest");
		IntArray done = new IntArray();
		Transition t = new Transition(h.g());
		t.setListener(done::add);
		t.setSpeed(5);
		t.start(2);
		for (int i = 0; i < 6; i++) {
			// Of the seven starts in this loop, only the first one's value reaches the listener.
			t.start(3); // a start before black is not a second run
			t.update(0.04f);
		}
		assertArrayEquals(new int[]{2}, done.toArray());
		// One more update puts it past black and fading in before start(3).
		t.update(0.04f);
		t.start(3); // fading back in: a game over right after a restart goes to black again
		for (int i = 0; i < 10; i++) t.update(0.04f);
		assertArrayEquals(new int[]{2, 3}, done.toArray());
		// Capped at 100 updates, so a transition that never ends fails the assert instead of
		// hanging.
		for (int i = 0; i < 100 && t.active(); i++) t.update(0.04f);
		assertFalse(t.active());
		assertEquals(2, done.size);
	}
}
