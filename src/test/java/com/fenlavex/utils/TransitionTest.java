package com.fenlavex.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.GameHarness;

public class TransitionTest {
	@Test
	public void runsItsListenerOnceAtBlackThenFadesBackIn() {
		GameHarness h = GameHarness.house("TransitionTest");
		IntArray done = new IntArray();
		Transition t = new Transition(h.g());
		t.setListener(done::add);
		t.setSpeed(5);
		t.start(2);
		t.start(3); // a start during a run is not a second run
		assertTrue(t.active());
		for (int i = 0; i < 100; i++) {
			t.update(0.04f);
			t.start(3);
			if (done.size > 0) break;
		}
		assertArrayEquals(new int[]{2}, done.toArray());
		for (int i = 0; i < 100 && t.active(); i++) t.update(0.04f);
		assertFalse(t.active());
		assertEquals(1, done.size);
	}
}
