/*
 * Checks that loaded textures are not blank: the font's glyph for 'A', four menu buttons, the open
 * button and room 0's instructions. An area counts as drawn when any pixel differs from its first
 * one.
 */
package com.fenlavex.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fenlavex.GameHarness;

public class AssetsTest {
	/** Whether the texture's area shows more than one colour: a letter or a word, not a flat box. */
	static boolean showsSomething(TextureRegion r, int x, int y, int w, int h) {
		TextureData data = r.getTexture().getTextureData();
		// consumePixmap needs prepared data, so it is prepared here if it is not yet.
		if (!data.isPrepared()) data.prepare();
		Pixmap page = data.consumePixmap();
		int first = page.getPixel(x, y);
		// With zero width or height nothing is compared and the result is false.
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				if (page.getPixel(i, j) != first) return true;
		return false;
	}

	static boolean showsSomething(TextureRegion r) {
		// Checks the region's own rectangle within its texture.
		return showsSomething(r, r.getRegionX(), r.getRegionY(), r.getRegionWidth(), r.getRegionHeight());
	}

	@Test
	public void fontDrawsLettersNotBoxes() {
		Assets a = GameHarness.house("AssetsTest").g().a;
		Glyph glyph = a.font.getData().getGlyph('A');
		assertTrue(showsSomething(a.font.getRegion(), glyph.srcX, glyph.srcY, glyph.width, glyph.height));
	}

	@Test
	public void menuButtonsAndAGamesInstructionsCarryTheirWords() {
		GameHarness h = GameHarness.house("AssetsTest");
		Assets a = h.g().a;
		for (int i = 0; i < 4; i++) assertTrue("menu button " + i, showsSomething(a.menuButtonR[i]));
		assertTrue(showsSomething(a.menuOpenR));
		// Room 0 is opened with true this time and its instructionsR field is fetched through the
		// harness.
		TextureRegion instructions = GameHarness.field(h.open(true, 0), "instructionsR");
		assertTrue(showsSomething(instructions));
	}
}
