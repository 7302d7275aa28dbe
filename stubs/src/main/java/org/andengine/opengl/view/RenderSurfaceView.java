/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.input.touch.TouchEvent;

/** The game's view: draws nothing, and turns touches into scene touches in camera coordinates. */
public class RenderSurfaceView extends View {
    private Engine mEngine;

    public RenderSurfaceView(final Context pContext) {
        super(pContext);
    }

    public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public void setRenderer(final Engine pEngine) {
        mEngine = pEngine;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent pEvent) {
        if (mEngine == null || getWidth() == 0 || getHeight() == 0) return false;
        final float x = pEvent.getX() * mEngine.getCamera().getWidth() / getWidth();
        final float y = pEvent.getY() * mEngine.getCamera().getHeight() / getHeight();
        return mEngine.onTouchEvent(TouchEvent.obtain(x, y, pEvent.getActionMasked()));
    }
}
