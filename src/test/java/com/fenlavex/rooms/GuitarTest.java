package com.fenlavex.rooms;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import org.junit.Test;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class GuitarTest {
	@Test
	public void stringsPlayTheChordOfTheirColumnAndChordButtonsPlayTheirChord() {
		GameHarness h = GameHarness.house("GuitarTest_play");
		Game g = h.g();
		// Each sound is its own mock, so plays can be verified one by one.
		Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
		when(Gdx.audio.newSound(any())).thenAnswer(i -> mock(Sound.class));
		h.open(false, 12);
		Guitar gt = g.guitar;

		h.tap(70, 317); // the top string in the Em column: its own sound
		verify(gt.stringS[0]).play();
		h.tap(70, 262); // the second string, Em's first special one
		verify(gt.emS[0]).play();
		h.tap(200, 207); // the third string in the Am column
		verify(gt.amS[0]).play();
		// The Am tap must not play Em's second special sound, because the column decides the
		// chord.
		verify(gt.emS[1], never()).play();
		h.tap(360, 385); // the third chord
		verify(gt.chordS[2]).play();

		h.exit(763, 385);
	}
}
