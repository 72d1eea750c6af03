/*
 * Converts between world positions and tile indices by dividing or multiplying by the layer's tile
 * size, and reads or writes tiles and their properties on a TiledMapTileLayer. setMapLayer must be
 * called before any method that uses mapLayer. The tileContainsProperty overloads and tileEmpty
 * return false or true for a missing cell or tile. In contrast, getTileId, getTilePropertyValue
 * and getTileIntValue require a cell that holds a tile.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public class TiledHelper {

    TiledMapTileLayer mapLayer;

    /**
     * The int cast truncates toward zero: with width 32, posX 70 gives 2, and -10 also gives 0.
     */
    public int getTileXFromPosX(float posX) {
        return (int) (posX / mapLayer.getTileWidth());
    }

    public int getTileYFromPosY(float posY) {
        return (int) (posY / mapLayer.getTileHeight());
    }

    /**
     * Returns the tile's horizontal centre, e.g. tile 2 at width 32 gives 80, while
     * getPosYFromTileY returns the bottom edge.
     */
    public float getPosXFromTileX(int tileX) {
        return tileX * mapLayer.getTileWidth() + mapLayer.getTileWidth() / 2f;
    }

    public float getPosYFromTileY(int tileY) {
        return tileY * mapLayer.getTileHeight();
    }

    public boolean tileContainsProperty(float x, float y, String key) {
        // getCell returns null outside the layer bounds, so positions off the map count as having
        // no property.
        TiledMapTileLayer.Cell cell = mapLayer.getCell(getTileXFromPosX(x), getTileYFromPosY(y));
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(key);
    }

    public boolean tileContainsProperty(TiledMapTileLayer layer, int tileX, int tileY, String key) {
        TiledMapTileLayer.Cell cell = layer.getCell(tileX, tileY);
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(key);
    }

    /**
     * Uses mapLayer's tile size to find the cell but looks it up in the given layer, so the two
     * layers must share tile dimensions.
     */
    public boolean tileContainsProperty(TiledMapTileLayer layer, float x, float y, String key) {
        TiledMapTileLayer.Cell cell = layer.getCell(getTileXFromPosX(x), getTileYFromPosY(y));
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(key);
    }

    /**
     * The tile must not be null.
     */
    public boolean tileContainsProperty(TiledMapTile tile, String key) {
        return tile.getProperties().containsKey(key);
    }

    public int getTileId(int tileX, int tileY) {
        return mapLayer.getCell(tileX, tileY).getTile().getId();
    }
    public String getTilePropertyValue(int tileX, int tileY, String propName) {
        // Returns null when the property is absent.
        return mapLayer.getCell(tileX, tileY).getTile().getProperties().get(propName, String.class);
    }

    public boolean tileContainsProperty(int tileX, int tileY, String key) {
        TiledMapTileLayer.Cell cell = mapLayer.getCell(tileX, tileY);
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(key);
    }

    public void setMapLayer(TiledMapTileLayer mapLayer) {
        this.mapLayer = mapLayer;
    }

    public boolean tileEmpty(int tileX, int tileY) {
        return mapLayer.getCell(tileX, tileY) == null || mapLayer.getCell(tileX, tileY).getTile() == null;
    }

    public void placeItem(int tileX, int tileY, TiledMapTile tile) {
        // Creates a cell when there is none, otherwise replaces the tile in the existing cell.
        if (mapLayer.getCell(tileX, tileY) == null) {
            TiledMapTileLayer.Cell newCell = new TiledMapTileLayer.Cell();
            newCell.setTile(tile);
            mapLayer.setCell(tileX, tileY, newCell);
        } else {
            mapLayer.getCell(tileX, tileY).setTile(tile);
        }
    }

    public int getTileIntValue(int tileX, int tileY, String key) {
        // The property must be stored as an Integer for the cast and unboxing to succeed.
        return (Integer) mapLayer.getCell(tileX, tileY).getTile().getProperties().get(key);
    }
}
