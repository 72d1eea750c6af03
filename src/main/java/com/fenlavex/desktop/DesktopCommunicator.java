package com.fenlavex.desktop;

import java.util.Locale;

import javax.swing.JOptionPane;

import com.badlogic.gdx.Gdx;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.moy6.Main;

/**
 * The desktop side of the calls the game makes on its platform.
 * Stand-ins, as a desktop has no such services: ads (banners and interstitials do nothing, a rewarded
 * video counts as watched), notifications and the microphone permission (logged), the Android API level
 * and installed packages.
 */
public class DesktopCommunicator implements Communicator {
	static final String TAG = "Communicator";

	@Override
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** Not an Android device: no API level. */
	@Override
	public int getAPI() {
		return 0;
	}

	@Override
	public void postConstruct() {
	}

	@Override
	public void setOrientation(boolean portrait) {
		Gdx.graphics.setWindowedMode(portrait ? 480 : 800, portrait ? 800 : 480);
	}

	@Override
	public void showBanners(boolean show) {
	}

	@Override
	public void showInterstitial() {
	}

	@Override
	public void showRewardedVideo(final int type) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				((Main) Gdx.app.getApplicationListener()).g.onCompletedVideoAd(type);
			}
		});
	}

	@Override
	public void showGDPR(ConfirmInterface listener) {
		confirm(listener, "This game keeps its data on this computer only.", "Privacy");
	}

	@Override
	public void confirm(final ConfirmInterface listener, final String message, final String title) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean yes = answer(message, title);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (yes) listener.yes(); else listener.no();
					}
				});
			}
		}).start();
	}

	/** Asks the player a yes/no question; runs off the render thread. */
	protected boolean answer(String message, String title) {
		return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	@Override
	public void showToast(String text, boolean longDuration) {
		Gdx.app.log(TAG, text);
		Gdx.graphics.setTitle("Moy 6 - " + text);
	}

	@Override
	public void openURL(String url) {
		Gdx.net.openURI(url);
	}

	@Override
	public void setNotification(String title, String text, int minutes, int id) {
		Gdx.app.log(TAG, "notification in " + minutes + " min: " + title + ": " + text);
	}

	@Override
	public void cancelNotification() {
		Gdx.app.log(TAG, "notifications cancelled");
	}

	@Override
	public void requestPermissionMicrophone() {
		Gdx.app.log(TAG, "no microphone permission to ask for on a desktop");
	}

	@Override
	public String getPackage() {
		return "com.fenlavex.moy6";
	}

	@Override
	public boolean isPackageInstalled(String packageName) {
		return false;
	}
}
