/*
 * A coin with a circular hit area of radius 25 at the given point, looping through twenty
 * animation frames and advancing one frame each 0.04 seconds of accumulated time.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.math.Circle;

public class Coin {
	Circle bounds = new Circle();
	Jump game;
	float delta, coinTime;
	int coinF = 0;
	boolean golden;
	Coin(Jump game, float x, float y, boolean g) {
		this.game = game;
		golden = g;
		bounds.set(x, y, 25);
	}
	public void update(float delta) {
		this.delta = delta;
		updateAnimation();
	}
	public void updateAnimation() {
		coinTime+=delta;
		if(coinTime>=0.04f) {
			coinTime = 0;
			coinF++;
			if(coinF>19) coinF = 0;
		}
	}
	public void draw() {
		game.m.drawTexture(game.a.coinR[coinF], bounds.x,bounds.y);
	}
}
