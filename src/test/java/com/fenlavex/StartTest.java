package com.fenlavex;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void boots() {
		GameHarness h = new GameHarness("boot").started();
		h.step(100);
		assertNotNull(h.g().pet);
	}
}
