/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.extension.tmx;

/** One cell of a layer; global tile id 0 is an empty cell. */
public class TMXTile {
    private final int mGlobalTileID;

    public TMXTile(final int pGlobalTileID) {
        mGlobalTileID = pGlobalTileID;
    }

    public int getGlobalTileID() { return mGlobalTileID; }
}
