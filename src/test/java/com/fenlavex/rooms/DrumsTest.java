/*
 * Tests the drum kit: with audio mocked, a tap on each of four drums must play only the sound of
 * that drum.
 */
package com.fenlavex.rooms;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import org.junit.Test;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.fenlavex.GameHarness;
import com.fenlavex.moy6.Game;

public class DrumsTest {
	@Test
	public void eachDrumPlaysItsOwnSound() {
		GameHarness h = GameHarness.house("DrumsTest_play");
		Game g = h.g();
		// Set before the drums open, so every sound they create is its own mock and verify can
		// tell the drums apart.
		Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
		when(Gdx.audio.newSound(any())).thenAnswer(i -> mock(Sound.class));
		h.open(false, 11);
		Sound[] sound = g.drums.sound;

		h.tap(400, 100); // the bass drum
		h.tap(200, 60); // the snare
		h.tap(617, 330); // the right cymbal
		h.tap(164, 227); // the hi-hat
		verify(sound[0]).play();
		verify(sound[1]).play();
		verify(sound[6]).play();
		verify(sound[7]).play();
		// The four drums that were not tapped must stay silent.
		for (int i : new int[] { 2, 3, 4, 5 }) verify(sound[i], never()).play();

		h.exit(752, 383);
	}
}
