/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
    private final ScreenOrientation mScreenOrientation;
    private final Camera mCamera;
    private final AudioOptions mAudioOptions = new AudioOptions();
    private final TouchOptions mTouchOptions = new TouchOptions();

    /**
     * This stub drops the fullscreen flag and the resolution policy, unlike AndEngine, which keeps
     * both in its options.
     */
    public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation,
            final RatioResolutionPolicy pResolutionPolicy, final Camera pCamera) {
        mScreenOrientation = pScreenOrientation;
        mCamera = pCamera;
    }

    public ScreenOrientation getScreenOrientation() { return mScreenOrientation; }
    public Camera getCamera() { return mCamera; }
    public AudioOptions getAudioOptions() { return mAudioOptions; }
    public TouchOptions getTouchOptions() { return mTouchOptions; }

    public static class AudioOptions {
        private boolean mNeedsSound, mNeedsMusic;
        public AudioOptions setNeedsSound(final boolean pNeedsSound) { mNeedsSound = pNeedsSound; return this; }
        public AudioOptions setNeedsMusic(final boolean pNeedsMusic) { mNeedsMusic = pNeedsMusic; return this; }
        public boolean needsMusic() { return mNeedsMusic; }
    }

    public static class TouchOptions {
        private boolean mNeedsMultiTouch;
        public TouchOptions setNeedsMultiTouch(final boolean pNeedsMultiTouch) { mNeedsMultiTouch = pNeedsMultiTouch; return this; }
    }
}
