/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity.scene;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.input.touch.TouchEvent;

/** The root entity: its background and the touch areas that scene touches reach. */
public class Scene extends Entity {
    private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<>();
    private boolean mTouchAreaBindingOnActionDownEnabled;
    private ITouchArea mBoundTouchArea;
    private IBackground mBackground;

    public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) { mTouchAreaBindingOnActionDownEnabled = pEnabled; }
    public void registerTouchArea(final ITouchArea pTouchArea) { mTouchAreas.add(pTouchArea); }
    public boolean unregisterTouchArea(final ITouchArea pTouchArea) { return mTouchAreas.remove(pTouchArea); }
    public ArrayList<ITouchArea> getTouchAreas() { return mTouchAreas; }
    public void setBackground(final IBackground pBackground) { mBackground = pBackground; }

    /** Hands the touch to the topmost touch area under it; with binding, the rest of a gesture goes to the area that took its ACTION_DOWN. */
    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        final float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
        if (mBoundTouchArea != null && !pSceneTouchEvent.isActionDown()) {
            final ITouchArea area = mBoundTouchArea;
            if (pSceneTouchEvent.isActionUp()) mBoundTouchArea = null;
            return area.onAreaTouched(pSceneTouchEvent, x, y);
        }
        for (int i = mTouchAreas.size() - 1; i >= 0; i--) {
            final ITouchArea area = mTouchAreas.get(i);
            if (area.contains(x, y) && area.onAreaTouched(pSceneTouchEvent, x, y)) {
                if (mTouchAreaBindingOnActionDownEnabled && pSceneTouchEvent.isActionDown()) mBoundTouchArea = area;
                return true;
            }
        }
        return false;
    }
}
