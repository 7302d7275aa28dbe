/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** An image in the assets, placed at a position in an atlas; its size is read from the image. */
public class AssetBitmapTextureAtlasSource {
    private final String mAssetPath;
    private final int mWidth, mHeight;
    private int mTextureX, mTextureY;

    private AssetBitmapTextureAtlasSource(final String pAssetPath, final int pTextureX, final int pTextureY, final int pWidth, final int pHeight) {
        mAssetPath = pAssetPath;
        mTextureX = pTextureX;
        mTextureY = pTextureY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public static AssetBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath) {
        return create(pAssetManager, pAssetPath, 0, 0);
    }

    public static AssetBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath, final int pTextureX, final int pTextureY) {
        // An asset that cannot be opened throws here, whereas AndEngine logs the error and leaves
        // the size at zero; this stub also decodes the whole image where AndEngine reads only its
        // bounds.
        try (InputStream in = pAssetManager.open(pAssetPath)) {
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            return new AssetBitmapTextureAtlasSource(pAssetPath, pTextureX, pTextureY, bitmap.getWidth(), bitmap.getHeight());
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + pAssetPath, e);
        }
    }

    public String getAssetPath() { return mAssetPath; }
    public int getTextureX() { return mTextureX; }
    public int getTextureY() { return mTextureY; }
    public void setTexturePosition(final int pTextureX, final int pTextureY) { mTextureX = pTextureX; mTextureY = pTextureY; }
    public int getTextureWidth() { return mWidth; }
    public int getTextureHeight() { return mHeight; }
}
