/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.texture;

public class TextureOptions {
    public static final TextureOptions DEFAULT = new TextureOptions(false);
    public static final TextureOptions NEAREST_PREMULTIPLYALPHA = new TextureOptions(true);

    private final boolean mPreMultiplyAlpha;

    private TextureOptions(final boolean pPreMultiplyAlpha) {
        mPreMultiplyAlpha = pPreMultiplyAlpha;
    }
}
