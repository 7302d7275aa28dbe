/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

/** Calls its callback once, when the given seconds of updates have passed. */
public class TimerHandler implements IUpdateHandler {
    private final float mTimerSeconds;
    private final ITimerCallback mTimerCallback;
    private float mSecondsPassed;
    private boolean mTimerCallbackTriggered;

    public TimerHandler(final float pTimerSeconds, final ITimerCallback pTimerCallback) {
        mTimerSeconds = pTimerSeconds;
        mTimerCallback = pTimerCallback;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (mTimerCallbackTriggered) return;
        mSecondsPassed += pSecondsElapsed;
        if (mSecondsPassed >= mTimerSeconds) {
            mTimerCallbackTriggered = true;
            mTimerCallback.onTimePassed(this);
        }
    }

    @Override
    public void reset() {
        mTimerCallbackTriggered = false;
        mSecondsPassed = 0;
    }
}
