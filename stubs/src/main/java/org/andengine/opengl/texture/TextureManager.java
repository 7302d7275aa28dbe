/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.texture;

import java.util.ArrayList;

/** Keeps the textures that are loaded. */
public class TextureManager {
    private final ArrayList<ITexture> mTexturesLoaded = new ArrayList<>();

    public boolean loadTexture(final ITexture pTexture) {
        if (mTexturesLoaded.contains(pTexture)) return false;
        mTexturesLoaded.add(pTexture);
        return true;
    }

    public boolean unloadTexture(final ITexture pTexture) {
        return mTexturesLoaded.remove(pTexture);
    }
}
