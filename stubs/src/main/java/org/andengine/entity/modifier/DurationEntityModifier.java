/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Moves a value from its start to its end over the duration, and holds the end value after. */
public abstract class DurationEntityModifier implements IEntityModifier {
    private final float mDuration;
    private float mSecondsElapsed;
    private boolean mFinished;

    protected DurationEntityModifier(final float pDuration) {
        mDuration = pDuration;
    }

    protected abstract void onSetValue(IEntity pEntity, float pPercentageDone);

    @Override
    public void onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
        if (mFinished) return;
        mSecondsElapsed = Math.min(mDuration, mSecondsElapsed + pSecondsElapsed);
        onSetValue(pEntity, mDuration == 0 ? 1 : mSecondsElapsed / mDuration);
        mFinished = mSecondsElapsed >= mDuration;
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    protected static float span(final float pFrom, final float pTo, final float pPercentageDone) {
        return pFrom + (pTo - pFrom) * pPercentageDone;
    }
}
