/*
 * Tests the settings panel, opened through the menu as the player does. Its links go through the
 * harness's mocked net, its confirm dialog answers through the harness's communicator, and the
 * text input answers with the harness's preset text. The toggles are checked after the game is
 * closed and reopened on the same save.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import org.junit.Test;

import com.fenlavex.GameHarness;

public class SettingsTest {
	/**
	 * Returns only once the settings tween has reached 1, so later taps land on the fully opened
	 * panel.
	 */
	static void openSettings(GameHarness h) {
		h.step(10);
		h.tap(56, 86); // the menu button
		h.step(30);
		h.tap(41, 420); // the settings button
		h.stepUntil(() -> h.g().settingsTween.getValue() == 1, 100);
	}

	/** Waits for the confirm dialog, which answers on its own thread, to hand back its answer. */
	static void awaitAnswer(GameHarness h, int answers) throws InterruptedException {
		// Polls about every millisecond, for up to roughly 5000 sleeps, until the communicator has
		// given the wanted total of answers; the extra sleep and step let the game act on the
		// answer in its own frame.
		for (int i = 0; i < 5000 && h.communicator.answers < answers; i++) Thread.sleep(1);
		Thread.sleep(20);
		h.step();
	}

	@Test
	public void rateOpensTheMarket() {
		GameHarness h = GameHarness.house("SettingsTest_rate");
		openSettings(h);
		h.tap(140, 256);
		verify(h.net).openURI("market://details?id=com.example.petgame");
	}

	@Test
	public void privacyOpensThePolicyOnlyWhenConfirmed() throws Exception {
		GameHarness h = GameHarness.house("SettingsTest_privacy");
		openSettings(h);
		// The dialog is refused first, so no link may open until the second tap is confirmed.
		h.communicator.answerYes = false;
		h.tap(372, 540);
		awaitAnswer(h, 1);
		verify(h.net, never()).openURI(anyString());
		h.communicator.answerYes = true;
		h.tap(372, 540);
		awaitAnswer(h, 2);
		verify(h.net).openURI("http://www.petgameapps.example/privacy-policy");
	}

	@Test
	public void renamesThePet() {
		GameHarness h = GameHarness.house("SettingsTest_name");
		openSettings(h);
		// Set before the tap, so the name prompt answers with this text.
		h.input.text = "Rex";
		h.tap(230, 518);
		assertEquals("Rex", h.g().name);
	}

	@Test
	public void togglesKeepAcrossARestart() {
		GameHarness h = GameHarness.house("SettingsTest_toggles");
		openSettings(h);
		// Each tap flips one of the sound, music and notification toggles, and a fresh harness on
		// the same save must read all three back as off.
		h.tap(139, 329);
		h.tap(240, 329);
		h.tap(341, 329);
		h.close();
		Game g = GameHarness.house("SettingsTest_toggles").g();
		assertFalse(g.soundOn);
		assertFalse(g.musicOn);
		assertFalse(g.notifOn);
	}
}
