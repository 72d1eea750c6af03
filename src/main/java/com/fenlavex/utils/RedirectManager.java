/*
 * Shows a full-screen promotional image and sends a tap either to the close circle or to the
 * promoted app's store page. Show and hide requests take effect five updates later through
 * frameCounter. Taps are handled and the image is drawn only while active and the downloader's
 * image is ready.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy6.Main;

public class RedirectManager extends BaseClass {
	
	private static final float HEIGHT = 800;
	private static final float WIDTH = 480;
	
	public static final boolean PORTRAIT = true;
	
	public boolean active;
	private boolean redirectReady;
	private boolean toBeActivated;
	public RedirectDownloader downloader;
	private int frameCounter;
	private float chanceToShow;
	private Circle closeBounds;
	
	public RedirectManager(Main _game) {
		super(_game);
		closeBounds = new Circle();
		downloader = new RedirectDownloader(_game, this);
		closeBounds.set(436, 762, 45);
	}
	
	public void update() {
		if ( frameCounter > 0 ) {
			frameCounter--;
			// active takes the pending toBeActivated value only when the countdown reaches zero.
			if ( frameCounter <= 0 ) {
				active = toBeActivated;
			}
		}
		if ( redirectReady && active ) {
			if ( Gdx.input.justTouched() ) {
				if ( closeBounds.contains(m.x, m.y) ) {
					hideRedirect();
				} else {
					// Storing the package name makes the downloader skip this app from then on.
					prefs.putBoolean(downloader.packageName, true);
					communicator.openURL("market://details?id=" + downloader.packageName);
					hideRedirect();
				}
			}
		}
	}
	
	private void hideRedirect() {
		toBeActivated = false;
		frameCounter = 5;
	}
	
	public void showRedirect() {
		communicator.showBanners(false);
		toBeActivated = true;
		frameCounter = 5;
	}
	
	public void draw() {
		if ( active && redirectReady ) {
			// Make sure SpriteBatch color is white before drawing the ad
			b.setColor(Color.WHITE);
			// Resets the projection to a fixed 480 by 800 view before stretching the image over
			// it.
			b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
			b.begin();
			b.draw(downloader.houseAdT, 0, 0, WIDTH, HEIGHT);
			b.end();
		}
	}

	void setRedirectReady(boolean ready) {
		redirectReady = ready;		
	}

	void setChance(float f) {
		chanceToShow = f;
	}
	
	public boolean shouldShowRedirect() {
		// With a chance of 0.25 this returns true about one call in four, and it always returns
		// false before the image is ready.
		return redirectReady && MathUtils.randomBoolean(chanceToShow);
	}
}
