/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.List;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;

/** Places the sources in rows, left to right, with the given border and spacing; fails when they do not fit. */
public class BlackPawnTextureAtlasBuilder<T, A> implements ITextureAtlasBuilder {
    private final int mBorderSpacing, mSourceSpacing, mSourcePadding;

    public BlackPawnTextureAtlasBuilder(final int pTextureAtlasBorderSpacing, final int pTextureAtlasSourceSpacing, final int pTextureAtlasSourcePadding) {
        mBorderSpacing = pTextureAtlasBorderSpacing;
        mSourceSpacing = pTextureAtlasSourceSpacing;
        mSourcePadding = pTextureAtlasSourcePadding;
    }

    @Override
    public void build(final BitmapTextureAtlas pTextureAtlas, final List<AssetBitmapTextureAtlasSource> pSources) throws TextureAtlasBuilderException {
        int x = mBorderSpacing, y = mBorderSpacing, rowHeight = 0;
        for (AssetBitmapTextureAtlasSource source : pSources) {
            final int w = source.getTextureWidth() + 2 * mSourcePadding, h = source.getTextureHeight() + 2 * mSourcePadding;
            if (x + w > pTextureAtlas.getWidth() - mBorderSpacing) {
                x = mBorderSpacing;
                y += rowHeight + mSourceSpacing;
                rowHeight = 0;
            }
            if (x + w > pTextureAtlas.getWidth() - mBorderSpacing || y + h > pTextureAtlas.getHeight() - mBorderSpacing) {
                throw new TextureAtlasBuilderException("Could not build: '" + source.getAssetPath() + "' does not fit.");
            }
            source.setTexturePosition(x + mSourcePadding, y + mSourcePadding);
            x += w + mSourceSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
