package com.fenlavex.interfaces;

/**
 * Platform services the game calls, with one implementation per platform: locale language, API
 * level, orientation, ads and rewarded videos, consent and yes/no dialogs answered through a
 * ConfirmInterface, toasts, URLs, scheduled notifications, microphone permission and package
 * queries.
 */
public interface Communicator {
	String getLanguage();
	int getAPI();
	void postConstruct();
	void setOrientation(boolean portrait);
	void showBanners(boolean show);
	void showInterstitial();
	void showRewardedVideo(int type);
	void showGDPR(ConfirmInterface listener);
	void confirm(ConfirmInterface listener, String message, String title);
	void showToast(String text, boolean longDuration);
	void openURL(String url);
	void setNotification(String title, String text, int minutes, int id);
	void cancelNotification();
	void requestPermissionMicrophone();
	String getPackage();
	boolean isPackageInstalled(String packageName);
}
