/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.input.touch;

import android.view.MotionEvent;

/** A touch in scene coordinates. */
public class TouchEvent {
    public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
    public static final int ACTION_UP = MotionEvent.ACTION_UP;
    public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;

    private final float mX, mY;
    private final int mAction;

    private TouchEvent(final float pX, final float pY, final int pAction) {
        mX = pX;
        mY = pY;
        mAction = pAction;
    }

    public static TouchEvent obtain(final float pX, final float pY, final int pAction) {
        return new TouchEvent(pX, pY, pAction);
    }

    public float getX() { return mX; }
    public float getY() { return mY; }
    public int getAction() { return mAction; }
    public boolean isActionDown() { return mAction == ACTION_DOWN; }
    public boolean isActionUp() { return mAction == ACTION_UP; }
}
