package com.fenlavex.rooms;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import org.junit.Test;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class PianoTest {
	@Test
	public void keysPlayTheirNotesInEitherSound() {
		GameHarness h = GameHarness.house("PianoTest_play");
		Game g = h.g();
		Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
		when(Gdx.audio.newSound(any())).thenAnswer(i -> mock(Sound.class));
		h.open(false, 10);
		Piano p = g.piano;

		h.tap(40, 50); // the first white key, below the black ones
		verify(p.pianoS[0]).play();
		h.tap(101, 200); // the first black key, over the first two white ones
		verify(p.pianoS[1]).play();
		// verify expects exactly one call, so key 0 was played only by the first tap and not again
		// under the black key.
		verify(p.pianoS[0]).play();
		verify(p.pianoS[2], never()).play();
		h.tap(750, 200); // the last white key
		verify(p.pianoS[12]).play();

		h.tap(531, 357); // the music box
		h.tap(40, 50);
		verify(p.funnyS[0]).play();
		// Still only one call: with the music box on, the same key plays funnyS instead of pianoS.
		verify(p.pianoS[0]).play();

		h.exit(752, 383);
	}
}
