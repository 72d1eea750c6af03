/*
 * A pickup placed at the center of a board tile; it pulses while drawn and applies its effect to
 * whoever touches it. Each update checks the local player and, outside multiplayer, the bots, and
 * marks the item collected on contact.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

class PowerUp extends Entity {
	final static int MORE_BOMBS = 0, FIREPOWER = 1, UP_SPEED = 2, WALK_THROUGH = 3, SHIELD = 4,
			CURSE_SLOW = 5, CURSE_CONSTIPATED = 6, CURSE_INVERT = 7, EMPTY = -1;
	int type, icon, tileX, tileY;
	float pulseDeg;
	boolean collected;
	Circle bounds;

	PowerUp (Bomber bomber, int tileX, int tileY, int type) {
		super(bomber);
		bounds = new Circle();
		this.tileX = tileX;
		this.tileY = tileY;
		this.type = type;
		// All curses share one icon
		icon = (type > SHIELD ? CURSE_SLOW : type);
		bounds.x = bomber.getX(tileX);
		bounds.y = bomber.getY(tileY);
		// The pickup area is a circle of radius 20 at the tile center.
		bounds.radius = 20;
		comparableY = bounds.y;
	}

	@Override
	void update (float delta) {
		this.delta = delta;
		pulseDeg += delta * 500;
		// A dead local player cannot collect it.
		if(Intersector.overlaps(bounds, room.player.bounds) && !room.player.dead) {
			room.player.activatePowerup(type);
			collected = true;
		}
		if(!room.multiplayer) {
			updateBots();
		}
	}

	private void updateBots () {
		// Expects room.players to hold four entries.
		for(int i = 0; i < 4; i++) {
			Player bot = room.players.get(i);
			if(bot != room.player && bot.active && Intersector.overlaps(bounds, bot.bounds)) {
				// Bots never get the invert curse; they get the slow curse instead, and the item
				// keeps that change.
				if(type == CURSE_INVERT)
					type = CURSE_SLOW;
				collected = true;
				bot.activatePowerup(type);
			}
		}
	}

	@Override
	void draw () {
		// Scale pulses between 0.97 and 1.03 as pulseDeg grows by 500 degrees per second.
		game.drawTexture(room.powerupR[icon], bounds.x, bounds.y, MathUtils.sinDeg(pulseDeg) * 0.03f + 1, 0);
	}
}
