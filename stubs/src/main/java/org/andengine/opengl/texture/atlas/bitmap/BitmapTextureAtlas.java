/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;

/** A texture of fixed size holding image sources at their positions; a source must lie inside it. */
public class BitmapTextureAtlas implements ITexture {
    private final TextureManager mTextureManager;
    private final int mWidth, mHeight;
    protected final ArrayList<AssetBitmapTextureAtlasSource> mTextureAtlasSources = new ArrayList<>();

    public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
        mTextureManager = pTextureManager;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }

    public void addTextureAtlasSource(final AssetBitmapTextureAtlasSource pSource) {
        if (pSource.getTextureX() < 0 || pSource.getTextureX() + pSource.getTextureWidth() > mWidth
                || pSource.getTextureY() < 0 || pSource.getTextureY() + pSource.getTextureHeight() > mHeight) {
            throw new IllegalArgumentException("Supplied pTextureAtlasSource must not exceed bounds of Texture.");
        }
        mTextureAtlasSources.add(pSource);
    }

    public void clearTextureAtlasSources() { mTextureAtlasSources.clear(); }

    public void load() { mTextureManager.loadTexture(this); }
    public void unload() { mTextureManager.unloadTexture(this); }
}
