/*
 * Converts between world positions and tile indices of one tile layer and reads, tests and writes
 * its cells. setMapLayer() must run before any method using mapLayer; overloads taking a layer use
 * that one instead. Cell-based property tests return false for empty cells, while the getters
 * require a filled cell.
 */
package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public class TiledHelper {
    TiledMapTileLayer mapLayer;

    /**
     * The cast truncates toward zero: with 32-pixel tiles posX 70 gives tile 2, and posX from -31
     * to 31 gives tile 0.
     */
    public int getTileXFromPosX(float posX) {
        return (int) (posX / mapLayer.getTileWidth());
    }

    public int getTileYFromPosY(float posY) {
        return (int) (posY / mapLayer.getTileHeight());
    }

    /**
     * X maps to the tile's horizontal centre but Y to its bottom edge: with 32-pixel tiles, tile
     * (2, 3) gives x 80 and y 96.
     */
    public float getPosXFromTileX(int tileX) {
        return tileX * mapLayer.getTileWidth() + mapLayer.getTileWidth()/2f;
    }

    public float getPosYFromTileY(int tileY) {
        return tileY * mapLayer.getTileHeight();
    }


    public boolean tileContainsProperty(float posX, float posY, String property) {
        TiledMapTileLayer.Cell cell = mapLayer.getCell(getTileXFromPosX(posX), getTileYFromPosY(posY));
        if (cell == null || cell.getTile() == null) return false;
        return cell.getTile().getProperties().containsKey(property);
    }

    public boolean tileContainsProperty(TiledMapTileLayer layer, int tileX, int tileY, String property) {
        TiledMapTileLayer.Cell cell = layer.getCell(tileX, tileY);
        if (cell == null || cell.getTile() == null) return false;
        return cell.getTile().getProperties().containsKey(property);
    }

    public boolean tileContainsProperty(TiledMapTileLayer layer, float posX, float posY, String property) {
        TiledMapTileLayer.Cell cell = layer.getCell(getTileXFromPosX(posX), getTileYFromPosY(posY));
        if (cell == null || cell.getTile() == null) return false;
        return cell.getTile().getProperties().containsKey(property);
    }

    public boolean tileContainsProperty(TiledMapTile tile, String property) {
        return tile.getProperties().containsKey(property);
    }

    /**
     * An empty cell or tile throws NullPointerException.
     */
    public int getTileId(int tileX, int tileY){
        return mapLayer.getCell(tileX, tileY).getTile().getId();
    }

    public String getTilePropertyValue(int tileX, int tileY, String property){
        return mapLayer.getCell(tileX, tileY).getTile().getProperties().get(property, String.class);
    }

    public boolean tileContainsProperty(int tileX, int tileY, String property){
        TiledMapTileLayer.Cell cell = mapLayer.getCell(tileX, tileY);
        if (cell == null || cell.getTile() == null) return false;
        return cell.getTile().getProperties().containsKey(property);
    }

    public void setMapLayer(TiledMapTileLayer mapLayer) {
        this.mapLayer = mapLayer;
    }

    /**
     * True for a missing cell and for a cell whose tile is null.
     */
    public boolean tileEmpty(int tileX, int tileY) {
        return mapLayer.getCell(tileX, tileY) == null || mapLayer.getCell(tileX, tileY).getTile() == null;
    }

    /**
     * Reuses an existing cell; a new cell is made only where none exists.
     */
    public void placeItem(int tileX, int tileY, TiledMapTile tile){
        if (mapLayer.getCell(tileX, tileY) == null){
            TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
            cell.setTile(tile);
            mapLayer.setCell(tileX, tileY, cell);
        } else {
            mapLayer.getCell(tileX, tileY).setTile(tile);
        }
    }

    public int getTileIntValue(int tileX, int tileY, String property){
        // The value is unboxed, so it must be stored as an Integer; an absent property throws.
        return (int)mapLayer.getCell(tileX, tileY).getTile().getProperties().get(property);
    }
}
