package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.fenlavex.GameHarness;
import com.fenlavex.utils.Coin;

public class BathroomTest {
	/** Starts in the house and taps the bathroom's button (its stat circle) until the pet is there. */
	static GameHarness bathroom(GameHarness h) {
		MainRoom r = h.g().mainRoom;
		h.tap(243, 86);
		// Also waits for the room change to end, so later taps land on the settled bathroom.
		h.stepUntil(() -> !r.changingRoom && r.room == MainRoom.BATHROOM, 200);
		return h;
	}

	/** The player leaves, the saved data changes as given (time passing, clothes worn), and comes back. */
	static GameHarness restart(String save, java.util.function.Consumer<Preferences> change) {
		// A full session first, so the saved data exists before it is edited.
		GameHarness.house(save).close();
		Preferences prefs = Gdx.app.getPreferences("cat");
		change.accept(prefs);
		// Flushed before the next session starts, so that session reads the changed data.
		prefs.flush();
		return GameHarness.house(save);
	}

	@Test
	public void soapOnThePetRaisesHygiene() {
		GameHarness h = bathroom(GameHarness.house("BathroomTest_soap"));
		float before = h.g().stats.stat[Stats.HYGIENE];
		h.press(96, 171);
		h.dragTo(238, 250, 10);
		h.step(25);
		h.release();
		assertTrue(h.g().stats.stat[Stats.HYGIENE] > before + 0.1f);
	}

	@Test
	public void showerToothbrushToiletAndWasherRaiseHygiene() {
		// The pet wears a visible shirt, so the washer has clothes to take off.
		GameHarness h = bathroom(restart("BathroomTest_tools", p -> p.putInteger("shirt", 0).putBoolean("shirtVisible", true)));
		Bathroom b = h.g().mainRoom.bathroom;
		float[] stat = h.g().stats.stat;

		// The shower rinses off the soap bubbles left on the pet, each adding hygiene.
		h.press(96, 171);
		h.dragTo(238, 250, 10);
		// Only 5 steps of soap, which leaves bubbles on the pet for the shower to rinse.
		h.step(5);
		h.release();
		assertTrue(b.staticBubbles.size > 0);
		float hygiene = stat[Stats.HYGIENE];
		h.press(240, 632);
		h.dragTo(238, 600, 4);
		h.stepUntil(() -> b.staticBubbles.size == 0, 300);
		h.release();
		assertTrue(stat[Stats.HYGIENE] > hygiene);

		// The toothbrush in the pet's mouth.
		hygiene = stat[Stats.HYGIENE];
		h.press(376, 192);
		h.dragTo(369, 221, 5);
		h.step(25);
		h.release();
		assertTrue(stat[Stats.HYGIENE] > hygiene + 0.1f);

		// A tap on the toilet: the pet jumps on, sits a while, then jumps off.
		hygiene = stat[Stats.HYGIENE];
		h.tap(230, 480);
		h.stepUntil(() -> b.onToilet, 100);
		h.stepUntil(() -> !b.toilet, 200);
		assertTrue(stat[Stats.HYGIENE] > hygiene + 0.05f);

		// A tap on the washer washes the clothes the pet wears, which come back when it is done.
		hygiene = stat[Stats.HYGIENE];
		h.tap(400, 420);
		h.stepUntil(() -> b.washerActive, 100);
		// The worn clothes are fully hidden while the washer runs.
		assertEquals(0, b.clothesAlpha, 0);
		h.stepUntil(() -> !b.washerActive(), 1000);
		assertTrue(stat[Stats.HYGIENE] > hygiene + 0.2f);
	}

	@Test
	public void poopAppearsAfterTwoHoursAndATapClearsItForACoin() {
		// lastTimePlayed is stored in minutes, so 121 minutes ago is just past the two hours poop
		// needs.
		GameHarness h = restart("BathroomTest_poop", p -> p.putLong("lastTimePlayed", System.currentTimeMillis() / 1000 / 60 - 121));
		h.step();
		Bathroom b = h.g().mainRoom.bathroom;
		assertEquals(1, b.poop.size);
		bathroom(h);
		int coins = h.g().coins;
		int i = b.poop.get(0).index;
		// The poop sits on one of three spots; both arrays are indexed by that spot to tap it.
		h.tap(new float[]{57, 172, 421}[i], new float[]{305, 156, 250}[i]);
		Coin coin = h.g().coinArray.peek();
		h.stepUntil(() -> !coin.active, 100); // it flies to the counter where the house draws it
		// The coin ends within a pixel of the counter, shifted by the same offsets the house draws
		// it with.
		assertEquals(74 + h.g().lastCoinXOffset, coin.pos.x, 1);
		assertEquals(502 + h.g().lastCoinYOffset, coin.pos.y, 1);
		assertEquals(0, b.poop.size);
		assertEquals(coins + 1, h.g().coins);
	}
}
