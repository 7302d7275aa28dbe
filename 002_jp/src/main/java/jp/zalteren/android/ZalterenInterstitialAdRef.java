/*
 * Each value stays in a static field until the next set replaces it. The ad is held weakly, so
 * getZalterenAd returns null before any set or once the ad is collected; the callback is held
 * strongly.
 */
package jp.zalteren.android;

import java.lang.ref.WeakReference;

/**
 * Static handoff of the ad and its callback from ZalterenInterstitialAd to the activity it starts.
 */
public class ZalterenInterstitialAdRef {

    private static WeakReference<ZalterenAd> zalterenAdRef = null;
    private static ZalterenInterstitialAdActivity.ZalterenInterstitialAdActivityListener webAdCallbackRef = null;

    public static ZalterenInterstitialAdActivity.ZalterenInterstitialAdActivityListener getAdCallback() {
        return webAdCallbackRef;
    }

    public static ZalterenAd getZalterenAd() {
        if (zalterenAdRef == null) 
            return null;
        else 
            return zalterenAdRef.get();
    }

    public static void setAdCallback(ZalterenInterstitialAdActivity.ZalterenInterstitialAdActivityListener callback) {
        webAdCallbackRef = callback;
    }

    public static void setZalterenAd(ZalterenAd ad) {
        zalterenAdRef = new WeakReference<ZalterenAd>(ad);
    }
}
