/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public interface IEntityModifier {
    void onUpdate(float pSecondsElapsed, IEntity pEntity);
    boolean isFinished();
}
