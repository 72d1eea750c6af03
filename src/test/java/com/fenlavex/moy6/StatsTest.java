package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.GameHarness;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.Breadcrumb;

public class StatsTest {
	@Test
	public void statsFallWhileClosedAndEachMinuteAndPauseSetsNotification() {
		GameHarness h = GameHarness.house("StatsTest_fall");
		h.close();
		// The pet was left with full stats and the game stays closed for 195 minutes (6 * 28 + 27)
		Preferences prefs = h.main.prefs;
		for (int i = 0; i < 4; i++) prefs.putFloat("stat" + i, 1);
		// lastTimePlayed is in minutes, so this moves the last session 195 minutes back.
		prefs.putLong("lastTimePlayed", prefs.getLong("lastTimePlayed") - 195).flush();

		h = GameHarness.house("StatsTest_fall");
		h.step(1510); // one more minute in the game
		Stats stats = h.g().stats;
		// 196 minutes in all: 196 / 28 = 7 falls of 0.05 for hunger; the other stats fall less
		// often.
		assertEquals(1 - 7 * 0.05f, stats.stat[Stats.HUNGER], 1e-4f);
		assertEquals(1 - 5 * 0.05f, stats.stat[Stats.HYGIENE], 1e-4f);
		assertEquals(1 - 5 * 0.05f, stats.stat[Stats.SLEEP], 1e-4f);
		assertEquals(1 - 4 * 0.05f, stats.stat[Stats.FITNESS], 1e-4f);

		final Array<String> log = new Array<String>();
		// Captures log messages to find the notification scheduled when the game closes.
		Gdx.app.setApplicationLogger(new HeadlessApplicationLogger() {
			@Override
			public void log(String tag, String message) {
				log.add(message);
			}
		});
		h.close();
		// Hunger runs out first: 13 more falls of 28 minutes
		assertTrue(log.toString(), log.contains("notification in 364 min: Moy:  " + Language.NOTIFICATION[Stats.HUNGER], false));
	}

	@Test
	public void coinsEarnedLevelUp() {
		GameHarness h = GameHarness.house("StatsTest_levelUp");
		final Game g = h.g();
		g.addCoins(600); // 2 experience a coin: 1200 of the 1100 level 1 needs
		h.stepUntil(() -> g.app == g.levelUp, 500);
		assertEquals(2, g.stats.level);
		// 1200 - 1100 carries 100 into level 2, which needs 1800.
		assertEquals(100, g.stats.experience, 0);
		assertEquals(1800, g.stats.targetExperience, 0);
		// the items of level 2 are marked new, e.g. the closet's first level-2 shirt
		boolean shirtMarked = false;
		for (Breadcrumb crumb : g.breadcrumbs)
			shirtMarked |= crumb.room == Breadcrumb.CLOSET && crumb.category == 0 && crumb.item == 4;
		assertTrue(shirtMarked);

		h.stepUntil(() -> g.app == null, 500);
		assertEquals(0.6f, g.pet.size, 1e-4f); // the pet grew
		h.close();
		assertEquals(2, h.main.prefs.getInteger("level"));
	}

	@Test
	public void fitnessFallsWhilePlayingToo() {
		GameHarness h = GameHarness.house("StatsTest_fitness");
		h.close();
		Preferences prefs = h.main.prefs;
		prefs.putFloat("stat" + Stats.FITNESS, 1);
		// TICKS_FITNESS - 1 minutes back leaves the fall one minute away, so it must happen while
		// playing.
		prefs.putLong("lastTimePlayed", prefs.getLong("lastTimePlayed") - (Stats.TICKS_FITNESS - 1)).flush();

		h = GameHarness.house("StatsTest_fitness");
		h.step(1510); // the minute that completes the fall
		assertEquals(1 - 0.05f, h.g().stats.stat[Stats.FITNESS], 1e-4f);
	}
}
