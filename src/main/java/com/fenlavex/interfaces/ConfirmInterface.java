package com.fenlavex.interfaces;

/**
 * Callback that receives the player's answer to a yes/no confirmation.
 */
public interface ConfirmInterface {
	void yes();
	void no();
}
