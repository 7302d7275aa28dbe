/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity.scene.background;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** The image tiled over the given area; its source's size comes from the asset. */
public class RepeatingSpriteBackground implements IBackground {
    private final AssetBitmapTextureAtlasSource mSource;

    public RepeatingSpriteBackground(final float pCameraWidth, final float pCameraHeight, final TextureManager pTextureManager,
            final AssetBitmapTextureAtlasSource pAssetBitmapTextureAtlasSource, final VertexBufferObjectManager pVertexBufferObjectManager) {
        mSource = pAssetBitmapTextureAtlasSource;
    }

    public AssetBitmapTextureAtlasSource getSource() { return mSource; }
}
