/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.extension.tmx;

import org.andengine.entity.Entity;

/** A layer's cells; the entity is the layer's size in pixels. */
public class TMXLayer extends Entity {
    private final String mName;
    private final TMXTile[][] mTMXTiles;

    public TMXLayer(final String pName, final TMXTile[][] pTMXTiles, final int pTileWidth, final int pTileHeight) {
        mName = pName;
        mTMXTiles = pTMXTiles;
        mWidth = getTileColumns() * pTileWidth;
        mHeight = getTileRows() * pTileHeight;
    }

    public String getName() { return mName; }
    public int getTileRows() { return mTMXTiles.length; }
    public int getTileColumns() { return mTMXTiles.length == 0 ? 0 : mTMXTiles[0].length; }
    public TMXTile getTMXTile(final int pTileColumn, final int pTileRow) { return mTMXTiles[pTileRow][pTileColumn]; }

    /** The cell under a point of the layer, or null outside it. */
    public TMXTile getTMXTileAt(final float pX, final float pY) {
        final int column = (int) Math.floor(pX / (mWidth / getTileColumns())), row = (int) Math.floor(pY / (mHeight / getTileRows()));
        if (column < 0 || row < 0 || column >= getTileColumns() || row >= getTileRows()) return null;
        return mTMXTiles[row][column];
    }
}
