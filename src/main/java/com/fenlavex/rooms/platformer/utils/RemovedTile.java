/*
 * Holds a TiledMapTile together with a tile-grid column and row, all as public fields filled by
 * the constructor.
 */
package com.fenlavex.rooms.platformer.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTile;

public class RemovedTile
{
	public TiledMapTile tile;
	public int tileX, tileY;
	
	public RemovedTile(int tileX, int tileY, TiledMapTile tile)
	{
		this.tile = tile;
		this.tileX = tileX;
		this.tileY = tileY;
	}

}
