/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.audio.music;

import java.util.ArrayList;

public class MusicManager {
    private final ArrayList<Music> mMusics = new ArrayList<>();

    void add(final Music pMusic) { mMusics.add(pMusic); }
    public ArrayList<Music> getMusics() { return mMusics; }
}
