/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;

/** A region cut into equal tiles; its width and height are one tile's. */
public class TiledTextureRegion extends TextureRegion {
    private final int mTileColumns, mTileRows;

    public TiledTextureRegion(final ITexture pTexture, final AssetBitmapTextureAtlasSource pSource, final int pTileColumns, final int pTileRows) {
        super(pTexture, pSource);
        mTileColumns = pTileColumns;
        mTileRows = pTileRows;
    }

    public int getTileCount() { return mTileColumns * mTileRows; }
    public float getWidth() { return mSource.getTextureWidth() / mTileColumns; }
    public float getHeight() { return mSource.getTextureHeight() / mTileRows; }
}
