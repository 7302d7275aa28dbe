/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity.sprite;

import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A sprite with a normal and a pressed region; a press released on it is a click. */
public class ButtonSprite extends Sprite implements ITouchArea {
    public interface OnClickListener {
        void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
    }

    private final ITextureRegion mPressedTextureRegion;
    private OnClickListener mOnClickListener;
    private boolean mPressed;

    public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final ITextureRegion pPressedTextureRegion,
            final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pNormalTextureRegion, pVertexBufferObjectManager);
        mPressedTextureRegion = pPressedTextureRegion;
    }

    public void setOnClickListener(final OnClickListener pOnClickListener) { mOnClickListener = pOnClickListener; }

    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        if (pSceneTouchEvent.isActionDown()) {
            mPressed = true;
        } else if (pSceneTouchEvent.isActionUp()) {
            final boolean click = mPressed && contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
            mPressed = false;
            if (click && mOnClickListener != null) mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
        }
        return true;
    }
}
