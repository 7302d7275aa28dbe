/*
 * Requests an interstitial ad and, once one arrives, starts a full-screen activity to show it.
 * show() clears the shared cancel flag and builds a request carrying the publisher id and
 * targeting parameters. When ads load, the first ad and a callback are handed to the activity
 * through the static slots of ZalterenInterstitialAdRef. That callback turns page failures into
 * cancel(), counts an impression when the page finishes unless canceled, and forwards touch,
 * present and dismiss events to the registered listeners. The cancel flag and timeout are static,
 * so they apply to every instance and to the activity, which polls the flag.
 */
package jp.zalteren.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ZalterenInterstitialAd implements AdRequestNotifier, ZalterenTargetingAPI {

    private static final String LOG_TAG = "ZalterenInterstitialAd";
    /**
     * Default number of seconds the activity stays open before closing itself; setTimeout replaces
     * it for all instances at once.
     */
    private static final int TIMEOUT = 10;
    /**
     * Static so the activity can poll it without a reference to any ad object; set by cancel() and
     * cleared only at the start of show().
     */
    private static boolean canceled = false;
    private static int timeout = TIMEOUT;
    /**
     * Held weakly so a pending request does not keep the caller's context alive; show and
     * createInterstitialActivity both stop early once it has been cleared.
     */
    private WeakReference<Context> contextRef;
    private String publisherId = null;
    /**
     * Filled by the request started in show(); adsLoaded reads the first ad from it.
     */
    private ZalterenAdsModel adsModel;

    private ZalterenTargetingParameters mTargetingParams = null;

    /**
     * Receives received, failed, touched, present and dismiss events, each reported with this
     * object as the source rather than the request.
     */
    protected InterstitialAdListeners listeners = new InterstitialAdListeners();

    public ZalterenInterstitialAd(Context context, String publisherId) {
        contextRef = new WeakReference<Context>(context);
        this.publisherId = publisherId;
        adsModel = new ZalterenAdsModel();
    }

    private Map<String, String> additionalParametersForAdRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("zid", publisherId);
        return params;
    }

    private void createInterstitialActivity(final ZalterenAd ad) {
        Context context = contextRef.get();
        // The context is held weakly; once it is gone there is nothing to show the ad from.
        if (context == null) {
            Log.d(LOG_TAG, "context is gone, the ad is not shown");
            return;
        }
        // Bridges the activity's events back to this ad; load failures set the cancel flag so that
        // a later onPageFinished for the same page counts no impression.
        ZalterenInterstitialAdActivity.ZalterenInterstitialAdActivityListener adCallback = new ZalterenInterstitialAdActivity.ZalterenInterstitialAdActivityListener() {
            @Override
            public void onResourceLoadFailed(ZalterenWebAdView webAdView, String url) {
                Log.d(LOG_TAG, "ZalterenInterstitialAd: onResourceLoadFailed(" + url + ")");
                cancel();
                return;
            }

            @Override
            public void onPageLoadFailed(ZalterenWebAdView webAdView) {
                Log.d(LOG_TAG, "ZalterenInterstitialAd: onPageLoadFailed");
                cancel();
                return;
            }

            @Override
            public void onPageFinished(ZalterenWebAdView webAdView) {
                if (!isCanceled()) {
                    webAdView.countImpression(ad);
                    Log.d(LOG_TAG, "start to count impression: " + ad.get("count_impression"));
                }
            }

            @Override
            public void onClickCanceled(ZalterenWebAdView webAdView) {
                return;
            }

            @Override
            public void onClicked(ZalterenWebAdView webAdView) {
                listeners.notifyListenersAdTouched(ZalterenInterstitialAd.this);
                Log.d(LOG_TAG, "onTouchAd AdRequestNotifier = " + ZalterenInterstitialAd.this);
            }

            @Override
            public void onPresentScreen(AdRequestNotifier adRequest) {
                listeners.notifyListenersPresentScreen(ZalterenInterstitialAd.this);
            }

            @Override
            public void onDismissScreen(AdRequestNotifier adRequest) {
                listeners.notifyListenersDismissScreen(ZalterenInterstitialAd.this);
            }
        };
        // Both slots must be filled before startActivity, because the activity's onCreate reads
        // them and finishes at once if either is empty. The slot holds the ad weakly, but this
        // callback captures the ad and is held strongly, which keeps the ad reachable.
        ZalterenInterstitialAdRef.setZalterenAd(ad);
        ZalterenInterstitialAdRef.setAdCallback(adCallback);
        startAdActivity(context);
    }

    public static int getTimeout() {
        return timeout;
    }

    public static boolean isCanceled() {
        return canceled;
    }

    public static void setTimeout(int sec) {
        timeout = sec;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, and SINGLE_TOP reuses
     * the activity if it is already on top; a missing manifest entry is only logged, so listeners
     * get no failure event.
     */
    private void startAdActivity(Context context) {
        Intent interstitialIntent = new Intent(context, ZalterenInterstitialAdActivity.class);
        interstitialIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        interstitialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(interstitialIntent);
            return;
        } catch (ActivityNotFoundException e) {
            Log.d(LOG_TAG, "can not start ZalterenInterstitialAdActivity, have you declared this activity in your AndroidManifest.xml?");
        }
    }

    public void addRequestListener(AdRequestListener listener) {
        listeners.addRequestListener(listener);
    }

    /**
     * The flag is static, so this affects every instance: an open activity sees it within about
     * 100 ms and finishes, and a request still loading will not show its ad.
     */
    public void cancel() {
        canceled = true;
    }

    public ZalterenTargetingParameters getTargetingParams() {
        return mTargetingParams;
    }

    public void removeRequestListener(AdRequestListener listener) {
        listeners.removeRequestListener(listener);
    }

    public void setTargetingParams(ZalterenTargetingParameters params) {
        mTargetingParams = params;
    }

    /**
     * Returns at once when the context is gone; otherwise starts an asynchronous request, and
     * adsLoaded shows only ads[0], and only if cancel() was not called meanwhile and at least one
     * ad came back.
     */
    public void show() {
        Context context = contextRef.get();
        if (context == null) {
            Log.d(LOG_TAG, "activity is null");
            return;
        } else {
            // Cleared here so a cancel left over from an earlier show does not block this one.
            canceled = false;
            InterstitialAdRquest adRequest = new InterstitialAdRquest(adsModel);
            adRequest.addRequestListener(new InterstitialAdRequestListener());
            adRequest.setTargetingParams(getTargetingParams());
            adRequest.connect(context, additionalParametersForAdRequest(), new AdRequest.AdRequestManagerCallback() {
                @Override
                public void adsLoaded() {
                    if (ZalterenInterstitialAd.isCanceled()) {
                        return;
                    }
                    ZalterenAd[] ads = adsModel.getAds();
                    if (ads == null || ads.length == 0) {
                        return;
                    } else {
                        createInterstitialActivity(ads[0]);
                        return;
                    }
                }
            });
            return;
        }
    }

    /**
     * Forwards request outcomes to the public listeners; touches are reported from the activity
     * callback in createInterstitialActivity instead, so onTouchAd does nothing here.
     */
    private class InterstitialAdRequestListener implements AdRequestListener {
        @Override
        public void onReceiveAd(AdRequestNotifier adRequest) {
            listeners.notifyListenersAdReceived(ZalterenInterstitialAd.this);
            Log.d(LOG_TAG, "onReceiveAd AdRequestNotifier = " + ZalterenInterstitialAd.this);
        }

        @Override
        public void onFailedToReceiveAd(AdRequestNotifier adRequest) {
            listeners.notifyListenersFailedToReceiveAd(ZalterenInterstitialAd.this);
            Log.d(LOG_TAG, "onFailedToReceiveAd AdRequestNotifier = " + ZalterenInterstitialAd.this);	
        }

        @Override
        public void onTouchAd(AdRequestNotifier adRequest) {
            return ;
        }
    }

}
