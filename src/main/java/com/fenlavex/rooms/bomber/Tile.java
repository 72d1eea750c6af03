/*
 * Holds a pair of tile coordinates, tileX and tileY, given to the constructor.
 */
package com.fenlavex.rooms.bomber;

class Tile {
	int tileX, tileY;

	Tile (int tileX, int tileY) {
		this.tileX = tileX;
		this.tileY = tileY;
	}
}
