/* Stand-in for AdMob (com.google.android.gms.ads, not served): a load reports loaded on the main looper; no ad is fetched or shown. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner slot: loaded after loadAd, paused and resumed by its activity. */
public class AdView extends FrameLayout {
    private AdListener mAdListener;
    private boolean mPaused, mDestroyed;

    public AdView(final Context context) {
        super(context);
    }

    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(final AdListener adListener) { mAdListener = adListener; }

    public void loadAd(final AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDestroyed) return;
            if (mAdListener != null) mAdListener.onAdLoaded();
        });
    }

    public void pause() { mPaused = true; }
    public void resume() { mPaused = false; }
    public void destroy() { mDestroyed = true; }
}
