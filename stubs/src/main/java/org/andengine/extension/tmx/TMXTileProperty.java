/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.extension.tmx;

public class TMXTileProperty {
    private final String mName, mValue;

    public TMXTileProperty(final String pName, final String pValue) {
        mName = pName;
        mValue = pValue;
    }

    public String getName() { return mName; }
    public String getValue() { return mValue; }
}
