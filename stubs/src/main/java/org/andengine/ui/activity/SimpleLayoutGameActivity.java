/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.ui.activity;

import org.andengine.opengl.view.RenderSurfaceView;

/** A game activity whose view comes from a layout holding a RenderSurfaceView. */
public abstract class SimpleLayoutGameActivity extends BaseGameActivity {
    protected RenderSurfaceView mRenderSurfaceView;

    protected abstract int getLayoutID();
    protected abstract int getRenderSurfaceViewID();

    @Override
    protected void onSetContentView() {
        setContentView(getLayoutID());
        mRenderSurfaceView = (RenderSurfaceView) findViewById(getRenderSurfaceViewID());
        mRenderSurfaceView.setRenderer(mEngine);
    }
}
