/*
 * Produces a decaying random x/y offset. shake starts a timed shake, and each update picks a new
 * jitter that shrinks as the remaining time runs out, then zeroes the offset and clears active.
 */
package com.fenlavex.utils;

import java.util.Random;

public class ObjectShaker {
	
	public boolean active;
	public float x, y;
	private float shakeT;
	private float totalShakeT;
	private float shakePower;
	private Random gen;
	
	public ObjectShaker() {
		gen = new Random();
	}
	
	public void update(float delta) {
		if ( shakeT > 0 ) {
			// Power falls linearly with the time left, so power 8 with half the time left puts
			// each axis in [-4, 4).
			float power = shakePower * ( shakeT / totalShakeT );
			x = ( gen.nextFloat() - .5f )  * 2f * power;
			y = ( gen.nextFloat() - .5f )  * 2f * power;
			shakeT -= delta;
			if ( shakeT <= 0 ) {
				x = y = 0;
				active = false;
			}
		}
	}
	
	public void shake(float amount, float power) {
		// A request shorter than the time still remaining is ignored, so a weak shake never cuts a
		// strong one short.
		if ( amount < shakeT ) {
			return;
		}
		active = true;
		shakePower = power;
		totalShakeT = amount;
		shakeT = amount;
	}
}
