/* Stand-in for AdMob (com.google.android.gms.ads, not served): a load reports loaded on the main looper; no ad is fetched or shown. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad: loaded after loadAd; show uses the loaded ad up and reports it closed. */
public class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(final Context context) {
    }

    public void setAdUnitId(final String adUnitId) { mAdUnitId = adUnitId; }
    public void setAdListener(final AdListener adListener) { mAdListener = adListener; }
    public boolean isLoaded() { return mLoaded; }

    public void loadAd(final AdRequest adRequest) {
        if (mAdUnitId == null) throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        mHandler.post(() -> {
            mLoaded = true;
            if (mAdListener != null) mAdListener.onAdLoaded();
        });
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdClosed();
        });
    }
}
