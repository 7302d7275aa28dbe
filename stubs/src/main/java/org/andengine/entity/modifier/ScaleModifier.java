/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends DurationEntityModifier {
    private final float mFromScaleX, mToScaleX, mFromScaleY, mToScaleY;

    public ScaleModifier(final float pDuration, final float pFromScaleX, final float pToScaleX,
            final float pFromScaleY, final float pToScaleY) {
        super(pDuration);
        mFromScaleX = pFromScaleX;
        mToScaleX = pToScaleX;
        mFromScaleY = pFromScaleY;
        mToScaleY = pToScaleY;
    }

    @Override
    protected void onSetValue(final IEntity pEntity, final float pPercentageDone) {
        pEntity.setScale(span(mFromScaleX, mToScaleX, pPercentageDone), span(mFromScaleY, mToScaleY, pPercentageDone));
    }
}
