/*
 * Opens the sticker room (room 2), tears a pack open, swipes to the page holding the new sticker
 * and drops it on its spot. It then reopens from the same save name and expects the sticker, the
 * counts and the page to be unchanged.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.GameHarness;

public class StickersTest {
	static final String SAVE = "StickersTest_place";

	static Stickers open(GameHarness h) {
		h.open(false, 2);
		// Ten frames let the room settle before its state is read.
		h.step(10);
		return h.g().stickers;
	}

	/** A slow swipe to the album's next page. */
	static void nextPage(GameHarness h) {
		h.press(420, 450);
		// Thirty drag steps from x 420 to 120 make the swipe slow.
		h.dragTo(120, 450, 30);
		h.release();
		h.step(40);
	}

	@Test
	public void packIsOpenedAndItsStickerPlacedInTheAlbumKeptAfterRestart() {
		GameHarness h = GameHarness.house(SAVE);
		Stickers stickers = open(h);
		assertEquals(3, stickers.stickersAvailable);
		h.tap(50, 60); // the pack
		h.drag(100, 400, 400, 400); // torn open
		// The sticker is read only once the pack animation has stopped and the dragable is back at
		// its origin.
		h.stepUntil(() -> !stickers.spine.active() && stickers.dragable.atOrigin(), 200);
		int sticker = stickers.stickerBeingPlaced;
		assertNotEquals(Stickers.NO_STICKER, sticker);
		assertEquals(2, stickers.stickersAvailable);

		// Seven stickers per page: sticker 16 is on page 2, spot 2.
		for (int p = 0; p < sticker / 7; p++) nextPage(h);
		assertEquals(sticker / 7, stickers.page);
		Rectangle spot = stickers.pageBounds[sticker / 7][sticker % 7];
		h.drag(420, 60, spot.x + spot.width / 2, spot.y + spot.height / 2);
		assertTrue(stickers.stickerObtained[sticker]);
		assertEquals(Stickers.NO_STICKER, stickers.stickerBeingPlaced);
		assertEquals(1, stickers.stickersCollected);

		h.exit(432, 660); // leave
		h.close();
		Stickers again = open(GameHarness.house(SAVE));
		assertTrue(again.stickerObtained[sticker]);
		assertEquals(1, again.stickersCollected);
		assertEquals(2, again.stickersAvailable);
		assertEquals(sticker / 7, again.page);
	}
}
