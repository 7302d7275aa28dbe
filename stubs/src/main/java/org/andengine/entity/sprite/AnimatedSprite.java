/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A sprite one tile in size that steps through its tiles while animated. */
public class AnimatedSprite extends Sprite {
    private int mCurrentTileIndex;
    private long mFrameDurationMillis;
    private float mSecondsInFrame;

    public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion,
            final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public TiledTextureRegion getTiledTextureRegion() { return (TiledTextureRegion) getTextureRegion(); }

    public void animate(final long pFrameDurationEach) {
        mFrameDurationMillis = pFrameDurationEach;
        mSecondsInFrame = 0;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (mFrameDurationMillis > 0) {
            mSecondsInFrame += pSecondsElapsed;
            while (mSecondsInFrame * 1000 >= mFrameDurationMillis) {
                mSecondsInFrame -= mFrameDurationMillis / 1000f;
                mCurrentTileIndex = (mCurrentTileIndex + 1) % getTiledTextureRegion().getTileCount();
            }
        }
        super.onUpdate(pSecondsElapsed);
    }
}
