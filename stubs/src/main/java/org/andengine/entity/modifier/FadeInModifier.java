/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {
    public FadeInModifier(final float pDuration) {
        super(pDuration, 0, 1);
    }
}
