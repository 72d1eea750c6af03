/*
 * Shared base for board objects: keeps the room, its game and batch, and the latest frame delta;
 * drawing does nothing by default.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.moy6.Main;

class Entity {
	Main game;
	Bomber room;
	SpriteBatch batch;
	float delta, comparableY;

	Entity (Bomber bomber) {
		room = bomber;
		game = bomber.m;
		batch = bomber.b;
	}

	void update (float delta) {
		this.delta = delta;
	}

	void draw () {

	}
}
