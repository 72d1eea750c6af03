/*
 * Answers questions about tiles in one TiledMapTileLayer: it converts world coordinates to tile
 * indices and checks or reads a tile's custom properties. setMapLayer must be called before any
 * method that uses the stored layer; one overload takes its layer as an argument instead.
 */
package com.fenlavex.rooms.platformer.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;

public class TiledHelper
{
	TiledMapTileLayer mapLayer; 
	
	/**
	 * The cast truncates toward zero, so x 47.5 with 16-pixel tiles gives column 2, and x -5 gives
	 * 0 rather than -1.
	 */
	public int getTileX(float spriteX)
	{
		return (int) (spriteX / mapLayer.getTileWidth());
	}
	
	public int getTileY(float spriteY)
	{
		return (int) (spriteY / mapLayer.getTileHeight());
	}
	
	/**
	 * Looks up the tile under a world position; a position outside the layer, an empty cell or a
	 * cell with no tile each give false.
	 */
	public boolean tileContainsProperty(float x, float y, String propertyKey)
	{
		Cell c = mapLayer.getCell(getTileX(x), getTileY(y));
		if (c != null && c.getTile() != null && c.getTile().getProperties().containsKey(propertyKey))
			return true;
		else
			return false;
	}
	
	/**
	 * Checks the supplied layer instead of the stored one, so it works even if setMapLayer was
	 * never called.
	 */
	public boolean tileContainsProperty(TiledMapTileLayer mapLayer, int tileX, int tileY, String propertyKey)
	{
		Cell c = mapLayer.getCell(tileX, tileY);
		if (c != null && c.getTile() != null && c.getTile().getProperties().containsKey(propertyKey))
			return true;
		else
			return false;
	}
	
	/**
	 * Needs an existing cell with a tile at these indices, and returns null when the tile lacks
	 * the key.
	 */
	public String getTilePropertyValue(int tileX, int tileY, String propertyKey)
	{
		return mapLayer.getCell(tileX, tileY).getTile().getProperties().get(propertyKey, String.class);
	}
	
	/**
	 * Takes tile indices directly and skips the world-to-tile conversion.
	 */
	public boolean tileContainsProperty(int tileX, int tileY, String propertyKey)
	{
		Cell c = mapLayer.getCell(tileX, tileY);
		if (c != null && c.getTile() != null && c.getTile().getProperties().containsKey(propertyKey))
			return true;
		else
			return false;
	}
	
	public void setMapLayer(TiledMapTileLayer mapLayer)
	{
		this.mapLayer = mapLayer;
	}
}
