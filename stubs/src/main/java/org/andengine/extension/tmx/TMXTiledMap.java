/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.extension.tmx;

import java.util.ArrayList;

public class TMXTiledMap {
    private final ArrayList<TMXLayer> mTMXLayers = new ArrayList<>();

    public ArrayList<TMXLayer> getTMXLayers() { return mTMXLayers; }
}
