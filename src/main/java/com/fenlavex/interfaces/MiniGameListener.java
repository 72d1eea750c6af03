package com.fenlavex.interfaces;

/**
 * Callback for the player choosing to play or to leave a mini-game.
 */
public interface MiniGameListener {
	void onPlay();
	void onLeave();
}
