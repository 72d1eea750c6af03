package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Pet;

public class ClosetTest {
	/**
	 * This is the index of the shirt category in the closet storage.
	 */
	static final int SHIRT = 0;

	/** Opens the closet as the player does: the menu button, then its closet button. */
	static Closet openCloset(GameHarness h) {
		h.step(30);
		h.tap(56, 86);
		h.step(30);
		h.tap(41, 260);
		Closet closet = h.g().closet;
		// Waits for the switch to the closet and for its asset loading, for 300 steps at most.
		h.stepUntil(() -> h.g().app == closet && !closet.loadingAssets && !h.g().appTransition.active(), 300);
		return closet;
	}

	static void buy(GameHarness h) {
		h.tap(240, 50);
		h.step(5);
	}

	static void next(GameHarness h) {
		h.tap(395, 50);
		h.step(5);
	}

	static void previous(GameHarness h) {
		h.tap(85, 50);
		h.step(5);
	}

	@Test
	public void boughtColouredShirtIsWornAfterRestart() {
		// Both harnesses share this save, so the second one sees the purchase and the colour.
		GameHarness h = GameHarness.house("closetBuy");
		openCloset(h);
		next(h); // shirt 1: 200 coins, colourable
		buy(h);
		// The pet starts with 500 coins, and shirt 1 costs 200.
		assertEquals(300, h.g().coins);

		h.tap(240, 155); // colour button
		h.step(30);
		Pixmap spectrum = new Pixmap(Gdx.files.internal("rooms/closet/colorSpectrum.png"));
		h.press(300, 100); // on the colour spectrum
		h.release();
		assertEquals(new Color(spectrum.getPixel(300, 90 + 41)), h.g().pet.shirtColor);
		// A second touch checks that the colour follows each new touch, not only the first.
		h.press(100, 100);
		h.release();
		Color colour = new Color(spectrum.getPixel(100, 90 + 41));
		assertEquals(colour, h.g().pet.shirtColor);
		h.tap(457, 212); // close the colours
		h.step(30);
		h.exit(432, 640); // leave the closet
		h.close();

		GameHarness again = GameHarness.house("closetBuy");
		Pet pet = again.g().pet;
		assertEquals(1, pet.shirt);
		assertTrue(pet.shirtVisible);
		assertEquals(colour, pet.shirtColor);
		assertEquals(colour, pet.spine.getSkel().findSlot("Shirt").getColor());
		assertTrue(again.g().closet.storage.isUnlocked(SHIRT, 1));
		assertEquals(300, again.g().coins);
	}

	@Test
	public void purchaseRules() {
		GameHarness h = GameHarness.house("closetRules");
		Closet closet = openCloset(h);
		Pet pet = h.g().pet;

		next(h);
		next(h);
		next(h); // shirt 3: 800 coins, more than the 500 the pet has
		buy(h);
		// The shirt cannot be afforded, so the coins stay unchanged and it stays locked.
		assertEquals(500, h.g().coins);
		assertFalse(closet.storage.isUnlocked(SHIRT, 3));

		previous(h); // shirt 2: unlocked by a rewarded video
		buy(h);
		assertTrue(closet.storage.isUnlocked(SHIRT, 2));
		assertEquals(500, h.g().coins);

		next(h);
		next(h); // shirt 4: needs level 2
		// The coins are raised so that only the level requirement can block the purchase.
		h.g().coins = 5000;
		buy(h);
		assertEquals(5000, h.g().coins);
		assertFalse(closet.storage.isUnlocked(SHIRT, 4));

		previous(h);
		previous(h); // shirt 2 again, worn: a tap takes it off
		buy(h);
		// The room is left before the checks; the shirt index stays 2 while the shirt is hidden.
		h.exit(432, 640);
		assertEquals(2, pet.shirt);
		assertFalse(pet.shirtVisible);
		assertNull(pet.spine.getSkel().findSlot("Shirt").getAttachment());
	}
}
