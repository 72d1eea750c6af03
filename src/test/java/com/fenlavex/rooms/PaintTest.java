package com.fenlavex.rooms;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PixmapIO;
import com.fenlavex.GameHarness;

public class PaintTest {
	/**
	 * This is the brush colour as RGBA8888, to compare with pixmap pixels.
	 */
	static final int RED = Color.rgba8888(200 / 255f, 55 / 255f, 55 / 255f, 1);

	/** Opens the save or load window from its tool and picks the first slot. */
	static void firstSlot(GameHarness h, Paint p, float toolY) {
		// The tool at toolY opens the prompt: 600 is the save tool and 520 the load tool.
		h.tap(25, toolY);
		h.stepUntil(() -> p.promptTween.getValue() == 1, 100);
		h.tap(139, 466);
		h.stepUntil(() -> p.promptTween.getValue() == 0, 100);
	}

	@Test
	public void drawsAPictureSavesItAndLoadsItAfterARestart() {
		GameHarness h = GameHarness.house("PaintTest_save");
		Gdx.files.local("bin/img/pixmap0.cim").delete(); // no picture from an earlier run
		Paint p = (Paint) h.open(false, 14);
		h.drag(200, 300, 200, 400); // a red line up the canvas
		assertEquals(RED, p.pixmap.getPixel(145, 300));
		firstSlot(h, p, 600); // save
		assertEquals(RED, PixmapIO.readCIM(Gdx.files.local("bin/img/pixmap0.cim")).getPixel(145, 300));
		h.tap(422, 46); // the bin wipes the canvas white
		assertEquals(Color.rgba8888(Color.WHITE), p.pixmap.getPixel(145, 300));
		h.exit(432, 650);
		h.close();

		GameHarness again = GameHarness.house("PaintTest_save");
		Paint q = (Paint) again.open(false, 14);
		assertTrue(q.saveSlotUsed[0]);
		// Loading must bring back the red line that the bin wiped before the restart.
		firstSlot(again, q, 520); // load
		assertEquals(RED, q.pixmap.getPixel(145, 300));
	}
}
