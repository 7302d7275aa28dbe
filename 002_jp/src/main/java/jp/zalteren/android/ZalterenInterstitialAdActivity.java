/*
 * Full-screen activity that displays the ad handed over through ZalterenInterstitialAdRef.
 * onCreate builds an interstitial ad view, forwards its web events to the stored callback, and
 * finishes on click, cancel-click or load failure. Two scheduled tasks can also end it: a one-shot
 * close after the configured timeout and a 100 ms poll of the shared cancel flag. onResume and
 * onStop report present and dismiss, and onDestroy cancels both tasks and shuts the executor down.
 */
package jp.zalteren.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ZalterenInterstitialAdActivity extends Activity {

    private static final String LOG_TAG = "ZalterenInterstitialAdActivity";
    /**
     * Two threads, one per scheduled task; each activity owns its own executor, stopped in
     * onDestroy.
     */
    private ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
    private ScheduledFuture<?> checkCancelTimerFuture = null;
    private ScheduledFuture<?> closeTimerFuture = null;

    /**
     * Timer tasks run off the UI thread, so finish() is posted to it; several tasks may ask for
     * it.
     */
    private void doFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void startCheckCancelTimer() {
        // Initial delay 0 and fixed delay 100 ms, so the flag is checked at once and then about
        // ten times a second, calling doFinish on each check while it stays set, until the future
        // is cancelled.
        checkCancelTimerFuture = timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (ZalterenInterstitialAd.isCanceled()) {
                    Log.d(LOG_TAG, "checked cancel");
                    doFinish();
                    return;
                }
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    private void startCloseTimer() {
        // The timeout is read when scheduling, so setTimeout only affects activities created
        // afterwards; with the default of 10 the activity closes 10 seconds after onCreate.
        closeTimerFuture = timer.schedule(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "close activity after 10 seconds");
                doFinish();
            }
        }, ZalterenInterstitialAd.getTimeout(), TimeUnit.SECONDS);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "ZalterenInterstitialAdActivity onCreate");
        // requestWindowFeature must come before any setContentView, which here happens only later
        // in onPageFinished.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        final ZalterenAd ad = ZalterenInterstitialAdRef.getZalterenAd();
        final ZalterenInterstitialAdActivityListener callback = ZalterenInterstitialAdRef.getAdCallback();
        // The ad slot is a weak reference, so it can be empty even after a callback was set.
        if (ad == null || callback == null) {
            Log.d(LOG_TAG, "can not get parameters from ZalterenInterstitialAd");
            finish();
            return;
        } else {
            ZalterenInterstitialAdView ava = new ZalterenInterstitialAdView(this);
            ava.create(ad, new ZalterenWebAdView.WebAdCallback() {
                @Override
                public void onClickCanceled(ZalterenWebAdView webAdView) {
                    doFinish();
                    return;
                }

                @Override
                public void onClicked(ZalterenWebAdView webAdView) {
                    callback.onClicked(webAdView);
                    doFinish();
                    return;
                }

                @Override
                public void onPageFinished(ZalterenWebAdView webAdView) {
                    callback.onPageFinished(webAdView);
                    // The web view becomes the content only once its page has loaded, so nothing
                    // is drawn before that.
                    setContentView(webAdView);
                    return;
                }

                @Override
                public void onPageLoadFailed(ZalterenWebAdView webAdView) {
                    callback.onPageLoadFailed(webAdView);
                    doFinish();
                    return;
                }

                @Override
                public void onResourceLoadFailed(ZalterenWebAdView webAdView, String url) {
                    callback.onResourceLoadFailed(webAdView, url);
                    doFinish();
                    return;
                }
            });
            // Timers start when the view is created, not when the page finishes, so page load time
            // counts toward the timeout.
            startCloseTimer();
            startCheckCancelTimer();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks cover an onCreate that finished early without starting either timer.
        if (closeTimerFuture != null) {
            closeTimerFuture.cancel(true);
        }
        if (checkCancelTimerFuture != null) {
            checkCancelTimerFuture.cancel(true);
        }
        timer.shutdownNow();
        Log.d(LOG_TAG, "destroy activity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume and stop, so a listener may see present and dismiss more than
        // once per ad; the null argument is ignored by the callback ZalterenInterstitialAd sets,
        // which reports itself instead.
        ZalterenInterstitialAdActivityListener callback = ZalterenInterstitialAdRef.getAdCallback();
        if (callback != null) {
            callback.onPresentScreen(null);
            return;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZalterenInterstitialAdActivityListener callback = ZalterenInterstitialAdRef.getAdCallback();
        if (callback != null) {
            callback.onDismissScreen(null);
            return;
        }
    }

    /**
     * Web callbacks plus screen events; ZalterenInterstitialAd implements it and passes it over
     * through ZalterenInterstitialAdRef.
     */
    interface ZalterenInterstitialAdActivityListener extends ZalterenWebAdView.WebAdCallback {
        void onDismissScreen(AdRequestNotifier adRequest);

        void onPresentScreen(AdRequestNotifier adRequest);
    }

}
