/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.extension.tmx;

/** One cell of a layer; global tile id 0 is an empty cell. */
public class TMXTile {
    private final int mGlobalTileID, mTileColumn, mTileRow, mTileWidth, mTileHeight;

    public TMXTile(final int pGlobalTileID, final int pTileColumn, final int pTileRow, final int pTileWidth, final int pTileHeight) {
        mGlobalTileID = pGlobalTileID;
        mTileColumn = pTileColumn;
        mTileRow = pTileRow;
        mTileWidth = pTileWidth;
        mTileHeight = pTileHeight;
    }

    public int getGlobalTileID() { return mGlobalTileID; }
    public int getTileColumn() { return mTileColumn; }
    public int getTileRow() { return mTileRow; }
    public int getTileX() { return mTileColumn * mTileWidth; }
    public int getTileY() { return mTileRow * mTileHeight; }
}
