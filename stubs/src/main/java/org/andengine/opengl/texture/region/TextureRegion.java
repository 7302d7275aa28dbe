/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;

/** The part of a texture that its source occupies. */
public class TextureRegion implements ITextureRegion {
    private final ITexture mTexture;
    protected final AssetBitmapTextureAtlasSource mSource;

    public TextureRegion(final ITexture pTexture, final AssetBitmapTextureAtlasSource pSource) {
        mTexture = pTexture;
        mSource = pSource;
    }

    public float getWidth() { return mSource.getTextureWidth(); }
    public float getHeight() { return mSource.getTextureHeight(); }
}
