/*
 * Holds a mutable tile coordinate and an integer type, converting to and from world positions
 * through the room's shared TiledHelper game.th, whose map layer must be set before these
 * conversions run.
 */
package com.fenlavex.rooms.terraria.utils;

import com.fenlavex.rooms.terraria.screens.Terraria;

public class Tile {
    Terraria game;
    public int tileX, tileY, type;

    public Tile(Terraria game, int tileX, int tileY, int type) {
        this.game = game;
        this.type = type;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * type keeps its default of 0.
     */
    public Tile(Terraria game, int tileX, int tileY) {
        this.game = game;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public void setTileFromPos(float posX, float posY) {
        this.tileX = game.th.getTileXFromPosX(posX);
        this.tileY = game.th.getTileYFromPosY(posY);
    }

    public void setTile(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    public float getPosX() {
        return game.th.getPosXFromTileX(tileX);
    }

    public float getPosY() {
        return game.th.getPosYFromTileY(tileY);
    }
}
