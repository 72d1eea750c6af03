package com.fenlavex.utils;

/** A single value that the tween engine animates (see TweenableAccessor). */
public class Tweenable {
	private float value;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
