/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.extension.tmx;

import java.util.ArrayList;

public class TMXTiledMap {
    private final int mTileColumns, mTileRows, mTileWidth, mTileHeight;
    private final ArrayList<TMXLayer> mTMXLayers = new ArrayList<>();

    public TMXTiledMap(final int pTileColumns, final int pTileRows, final int pTileWidth, final int pTileHeight) {
        mTileColumns = pTileColumns;
        mTileRows = pTileRows;
        mTileWidth = pTileWidth;
        mTileHeight = pTileHeight;
    }

    public int getTileColumns() { return mTileColumns; }
    public int getTileRows() { return mTileRows; }
    public int getTileWidth() { return mTileWidth; }
    public int getTileHeight() { return mTileHeight; }
    public ArrayList<TMXLayer> getTMXLayers() { return mTMXLayers; }
}
