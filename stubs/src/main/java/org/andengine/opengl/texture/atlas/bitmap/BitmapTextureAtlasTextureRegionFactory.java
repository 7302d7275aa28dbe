/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {

    /**
     * Uses the asset path exactly as given; AndEngine's factory puts the base path set with
     * setAssetBasePath in front of it, and this stub has no base path.
     */
    public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext,
            final String pAssetPath, final int pTextureX, final int pTextureY) {
        final AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(pContext.getAssets(), pAssetPath, pTextureX, pTextureY);
        pBitmapTextureAtlas.addTextureAtlasSource(source);
        return new TextureRegion(pBitmapTextureAtlas, source);
    }

    public static TiledTextureRegion createTiledFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext,
            final String pAssetPath, final int pTextureX, final int pTextureY, final int pTileColumns, final int pTileRows) {
        final AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(pContext.getAssets(), pAssetPath, pTextureX, pTextureY);
        pBitmapTextureAtlas.addTextureAtlasSource(source);
        return new TiledTextureRegion(pBitmapTextureAtlas, source, pTileColumns, pTileRows);
    }

    /** The region's place in the atlas is set when the atlas is built. */
    public static TextureRegion createFromAsset(final BuildableBitmapTextureAtlas pBuildableBitmapTextureAtlas, final Context pContext,
            final String pAssetPath) {
        final AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(pContext.getAssets(), pAssetPath);
        pBuildableBitmapTextureAtlas.addSourceToPlace(source);
        return new TextureRegion(pBuildableBitmapTextureAtlas, source);
    }
}
