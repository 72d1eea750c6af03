/*
 * Records one changed map tile: its grid coordinates, a type code such as COIN_BOX, and
 * caller-supplied string values.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTile;

public class ModifiedTile{
    public static final int COIN_BOX = 0;
    public int tileX, tileY, type;
    public TiledMapTile tile;
    public String[] values;

    public ModifiedTile(TiledMapTile tile, int tileX, int tileY, int type, String[] values){
        this.tile = tile;
        this.tileX = tileX;
        this.tileY = tileY;
        this.type = type;
        this.values = values;
    }
}
