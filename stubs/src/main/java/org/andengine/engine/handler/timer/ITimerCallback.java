/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
    void onTimePassed(TimerHandler pTimerHandler);
}
