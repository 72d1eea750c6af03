/*
 * A bomber block, either a plain block or a crate. When it is built, it marks its tile as blocked
 * in the bomber's grid and sorts by its tile's y. It is drawn at its tile position.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.math.MathUtils;

class Block extends Entity {
	final static int CRATE = 1;
	int type, tileX, tileY, variant, powerupToDrop;
	boolean destroyed;

	Block (Bomber bomber, int tileX, int tileY, int type) {
		super(bomber);
		this.tileX = tileX;
		this.tileY = tileY;
		this.type = type;
		variant = MathUtils.random(1);
		// Some crates hide a powerup, curses included
		powerupToDrop = MathUtils.randomBoolean(.3f) ? MathUtils.random(PowerUp.CURSE_INVERT) : PowerUp.EMPTY;
		bomber.tileBlocked[tileX][tileY] = true;
		comparableY = bomber.getY(tileY);
	}

	@Override
	void draw () {
		// Non-crate blocks in row 8 always use the third block texture, whatever their variant.
		game.drawTexture(type == CRATE ? room.crateR[variant] : room.blockR[tileY == 8 ? 2 : variant], room.getX(tileX), room.getY(tileY));
	}
}
