/*
 * Tests the card album: a pack is torn open, the drawn card is dragged to its spot, and the card,
 * the counts and the album page are read back after a restart.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.GameHarness;

public class CardsTest {
	static final String SAVE = "CardsTest_place";

	/**
	 * Opens app 5 and gives it 10 steps to settle before returning its Cards state.
	 */
	static Cards open(GameHarness h) {
		h.open(false, 5);
		h.step(10);
		return h.g().cards;
	}

	/** A slow swipe to the album's next page. */
	static void nextPage(GameHarness h) {
		// Dragging over 30 steps keeps the gesture slow, so it turns a page rather than counting
		// as a fling.
		h.press(420, 450);
		h.dragTo(120, 450, 30);
		h.release();
		h.step(40);
	}

	@Test
	public void packIsOpenedAndItsCardPlacedInTheAlbumKeptAfterRestart() {
		GameHarness h = GameHarness.house(SAVE);
		Cards cards = open(h);
		assertEquals(3, cards.cardsAvailable);
		h.tap(50, 60); // the pack
		h.drag(100, 400, 400, 400); // torn open
		h.stepUntil(() -> !cards.spine.active() && cards.dragable.atOrigin(), 200);
		int card = cards.cardBeingPlaced;
		assertNotEquals(Cards.NO_CARD, card);
		assertEquals(2, cards.cardsAvailable);

		// Each page holds 9 spots, so card 20, for example, needs two page turns and goes to spot
		// 2.
		for (int p = 0; p < card / 9; p++) nextPage(h);
		assertEquals(card / 9, cards.page);
		Rectangle spot = cards.placeCardRect[card % 9];
		// Drags the card waiting at (420, 60) to the centre of its spot.
		h.drag(420, 60, spot.x + spot.width / 2, spot.y + spot.height / 2);
		assertTrue(cards.cardObtained[card]);
		assertEquals(Cards.NO_CARD, cards.cardBeingPlaced);
		assertEquals(1, cards.cardsCollected);

		h.exit(432, 660); // leave
		h.close();
		Cards again = open(GameHarness.house(SAVE));
		assertTrue(again.cardObtained[card]);
		assertEquals(1, again.cardsCollected);
		assertEquals(2, again.cardsAvailable);
		assertEquals(card / 9, again.page);
	}
}
