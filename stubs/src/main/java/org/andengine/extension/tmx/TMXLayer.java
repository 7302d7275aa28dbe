/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.extension.tmx;

import org.andengine.entity.Entity;

/** A layer's cells; the entity is the layer's size in pixels. */
public class TMXLayer extends Entity {
    private final TMXTile[][] mTMXTiles;

    public TMXLayer(final TMXTile[][] pTMXTiles, final int pTileWidth, final int pTileHeight) {
        mTMXTiles = pTMXTiles;
        mWidth = getTileColumns() * pTileWidth;
        mHeight = getTileRows() * pTileHeight;
    }

    public int getTileRows() { return mTMXTiles.length; }
    public int getTileColumns() { return mTMXTiles.length == 0 ? 0 : mTMXTiles[0].length; }
    public TMXTile getTMXTile(final int pTileColumn, final int pTileRow) { return mTMXTiles[pTileRow][pTileColumn]; }
}
