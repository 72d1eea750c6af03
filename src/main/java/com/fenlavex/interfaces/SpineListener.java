package com.fenlavex.interfaces;

/**
 * Receives the name of each Spine animation event as it fires.
 */
public interface SpineListener {
	void onEvent(String event);
}
