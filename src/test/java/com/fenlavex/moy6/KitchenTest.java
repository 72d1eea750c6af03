/*
 * Runs the kitchen on a fresh save: buying food from the fridge and dragging it to the pet,
 * refusals when coins or hunger rule a purchase or meal out, and the pet repeating recorded
 * speech. Gdx.audio is replaced with Mockito mocks, so recording reads a scripted microphone and
 * playback goes to a mocked speaker whose writes can be captured and held. Each test runs the
 * kitchen helper first, and the fridge helpers bracket each purchase.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.*;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fenlavex.GameHarness;
import com.fenlavex.utils.shop.Prices;

public class KitchenTest {
	/**
	 * The scripted microphone's reads that count as speech; the expected playback length is
	 * calculated from this count.
	 */
	static final int VOICE_READS = 20;

	/** A microphone that hears the player talk for the first reads, then silence. */
	static class Microphone implements AudioRecorder {
		/**
		 * Counts calls to read, and each call fills its whole range with one value.
		 */
		int reads;

		@Override
		public void read(short[] samples, int offset, int numSamples) {
			try {
				// The short sleep keeps the recorder's thread from reading in a tight loop.
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Reads 0 to 19 give a constant 5000 and every later read gives 0, so the recording is
			// speech followed by silence.
			for (int i = offset; i < offset + numSamples; i++) samples[i] = (short) (reads < VOICE_READS ? 5000 : 0);
			reads++;
		}

		@Override
		public void dispose() {
		}
	}

	static GameHarness kitchen(String save) {
		GameHarness h = GameHarness.house(save);
		// Gives the house 50 frames to settle before any tap.
		h.step(50);
		return h;
	}

	static void openFridge(GameHarness h) {
		Kitchen k = h.g().mainRoom.kitchen;
		h.tap(390, 500);
		h.stepUntil(() -> k.fridgeOpen, 50);
		// Extra frames let the shelves arrive before food buttons are tapped.
		h.step(20); // the shelves slide in
	}

	static void closeFridge(GameHarness h) {
		Kitchen k = h.g().mainRoom.kitchen;
		h.tap(240, 574);
		h.stepUntil(() -> !k.fridgeActive(), 50);
	}

	@Test
	public void buysFoodAndFeedsThePet() {
		GameHarness h = kitchen("KitchenTest_feed");
		Game g = h.g();
		int coins = g.coins;
		float hunger = g.stats.stat[Stats.HUNGER];
		openFridge(h);
		h.tap(140, 480); // the first food of the top shelf
		closeFridge(h);
		h.drag(240, 170, 240, 240); // from the plate to the mouth
		h.step(60);
		assertEquals(coins - Prices.FOOD[0], g.coins);
		assertTrue(g.stats.stat[Stats.HUNGER] > hunger + 0.1f);
		assertEquals(0, g.mainRoom.kitchen.food.size);
	}

	@Test
	public void tooFewCoinsBuyNothingAndAFullPetRefuses() {
		GameHarness h = kitchen("KitchenTest_refuse");
		Game g = h.g();
		Kitchen k = g.mainRoom.kitchen;
		// With coins equal to the first price, the first purchase leaves 0 and the second must be
		// rejected.
		g.coins = Prices.FOOD[0];
		openFridge(h);
		h.tap(140, 480);
		h.tap(240, 480); // the second food costs more than is left
		closeFridge(h);
		assertEquals(0, g.coins);
		assertEquals(1, k.getFoodQuantity(0));
		assertEquals(0, k.getFoodQuantity(1));

		// A hunger stat of 1 counts as full, so the pet refuses and the food stays in stock.
		g.stats.stat[Stats.HUNGER] = 1;
		h.drag(240, 170, 240, 240);
		assertTrue(g.pet.isAnimationActive("food_refuse"));
		h.step(30);
		assertEquals(1, k.getFoodQuantity(0));
	}

	@Test
	public void petRepeatsWhatThePlayerSays() {
		GameHarness h = kitchen("KitchenTest_voice");
		Game g = h.g();
		Kitchen k = g.mainRoom.kitchen;
		CountDownLatch played = new CountDownLatch(1);
		AudioDevice speaker = mock(AudioDevice.class);
		// The speaker blocks in writeSamples until the latch opens, so the test can observe the
		// play and talking state while playback is in progress.
		doAnswer(i -> {
			played.await();
			return null;
		}).when(speaker).writeSamples(any(short[].class), anyInt(), anyInt());
		Gdx.audio = mock(Audio.class);
		when(Gdx.audio.newAudioRecorder(anyInt(), anyBoolean())).thenReturn(new Microphone());
		when(Gdx.audio.newAudioDevice(anyInt(), anyBoolean())).thenReturn(speaker);

		h.tap(408, 297); // the microphone
		h.stepUntil(() -> k.spineMic.isAnimationActive("rec"), 20);
		h.stepUntil(() -> k.spineMic.isAnimationActive("play") && g.pet.isAnimationActive("talking"), 300);
		// Releases playback so the mic and pet return to idle.
		played.countDown();
		h.stepUntil(() -> k.spineMic.isAnimationActive("idle") && g.pet.isAnimationActive("idle0"), 20);

		ArgumentCaptor<short[]> voice = ArgumentCaptor.forClass(short[].class);
		// Plain verify expects exactly one write with offset 0.
		verify(speaker).writeSamples(voice.capture(), eq(0), anyInt());
		// 20 * 1024 / 1.6 = 12800 samples are expected.
		assertEquals((int) (VOICE_READS * 1024 / 1.6f), voice.getValue().length);
		assertEquals(0.4f, h.main.MUSIC_VOLUME, 0);
	}

	@Test
	public void withoutMicrophoneTheMicGoesBackToIdle() {
		GameHarness h = kitchen("KitchenTest_nomic");
		Kitchen k = h.g().mainRoom.kitchen;
		Audio audio = Gdx.audio = mock(Audio.class);
		// Every call for a recorder throws, as on a device without a microphone.
		when(audio.newAudioRecorder(anyInt(), anyBoolean())).thenThrow(new GdxRuntimeException("no microphone"));

		h.tap(408, 297);
		// Music returning to 0.4 shows the recorder thread has given up.
		h.stepUntil(() -> h.main.MUSIC_VOLUME == 0.4f, 500); // the recorder's thread failed
		assertTrue(k.spineMic.isAnimationActive("idle"));
		assertEquals(0.4f, h.main.MUSIC_VOLUME, 0);
		h.tap(408, 297); // the player can try again
		h.stepUntil(() -> h.main.MUSIC_VOLUME == 0.4f, 500);
		// Two calls show that each tap made its own attempt to open a recorder.
		verify(audio, times(2)).newAudioRecorder(anyInt(), anyBoolean());
	}
}
