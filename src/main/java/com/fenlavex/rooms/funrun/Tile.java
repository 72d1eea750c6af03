/*
 * Holds a grid coordinate and an optional type for the Terraria screen, converting between world
 * positions and tile indices through terraria.th.
 */
package com.fenlavex.rooms.funrun;

import com.fenlavex.rooms.terraria.screens.Terraria;

public class Tile {

    Terraria terraria;

    public int tileX, tileY;
    public int type;

    public Tile(Terraria terraria, int tileX, int tileY, int type) {
        this.terraria = terraria;
        this.type = type;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * Leaves type at 0, the int default.
     */
    public Tile(Terraria terraria, int tileX, int tileY) {
        this.terraria = terraria;

        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * Converts a world position to the tile that contains it.
     */
    public void setTileFromPos(float posX, float posY) {
        tileX = terraria.th.getTileXFromPosX(posX);
        tileY = terraria.th.getTileYFromPosY(posY);
    }

    public void setTile(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public float getPosX() {
        return terraria.th.getPosXFromTileX(tileX);
    }

    public float getPosY() {
        return terraria.th.getPosYFromTileY(tileY);
    }
}
