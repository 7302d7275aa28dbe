/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;

/** An atlas whose sources are placed by a builder when it is built. */
public class BuildableBitmapTextureAtlas extends BitmapTextureAtlas {
    private final ArrayList<AssetBitmapTextureAtlasSource> mSourcesToPlace = new ArrayList<>();

    public BuildableBitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight) {
        super(pTextureManager, pWidth, pHeight, TextureOptions.DEFAULT);
    }

    public void addSourceToPlace(final AssetBitmapTextureAtlasSource pSource) { mSourcesToPlace.add(pSource); }

    public BuildableBitmapTextureAtlas build(final ITextureAtlasBuilder pTextureAtlasBuilder) throws ITextureAtlasBuilder.TextureAtlasBuilderException {
        pTextureAtlasBuilder.build(this, mSourcesToPlace);
        for (AssetBitmapTextureAtlasSource source : mSourcesToPlace) addTextureAtlasSource(source);
        mSourcesToPlace.clear();
        return this;
    }

    @Override
    public void clearTextureAtlasSources() {
        super.clearTextureAtlasSources();
        mSourcesToPlace.clear();
    }
}
