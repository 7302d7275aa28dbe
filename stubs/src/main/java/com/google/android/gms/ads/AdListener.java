/* Stand-in for AdMob (com.google.android.gms.ads, not served): a load reports loaded on the main looper; no ad is fetched or shown. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
