/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.audio.music;

/** A piece of music's state: playing, paused or stopped, and whether it loops. Nothing is heard. */
public class Music {
    private boolean mPlaying, mPaused, mLooping;

    public boolean isPlaying() { return mPlaying; }
    public void setLooping(final boolean pLooping) { mLooping = pLooping; }

    public void play() {
        mPlaying = true;
        mPaused = false;
    }

    public void pause() {
        if (mPlaying) {
            mPlaying = false;
            mPaused = true;
        }
    }

    /** Resumes only what was paused. */
    public void resume() {
        if (mPaused) play();
    }

    public void stop() {
        mPlaying = false;
        mPaused = false;
    }
}
