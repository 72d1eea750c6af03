package com.fenlavex.interfaces;

public interface TransitionListener {
	/**
	 * Told that the transition with the given id has finished.
	 */
	void transitionDone(int transitionId);
}
