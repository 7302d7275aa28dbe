/*
 * Holds one shared instance that answers the SDK's version strings, sends conversion tags and
 * resolves ad taps. A conversion tag's URI is built on the caller's thread through a new
 * AdNetworkConnection and handed to ZalterenUtils.requestInBackground. A tap is resolved on its
 * own thread and answered on the main thread through a callback.
 */
package jp.zalteren.android;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.zalteren.android.utils.ZalterenUtils;

/**
 * The SDK's state behind the AdManager facade: its version figures, conversion tags, ad clicks and
 * the connection to the ad network.
 */
public class AdManagerInternal {

    private static final String LOG_TAG = "AdManagerInternal";
    private static AdManagerInternal sInstance;

    public interface AdManagerRedirectUrlProcessedCallback {
        public void redirectProcessed(Uri resolvedUri);
    }

    /**
     * Synchronized so two first callers on different threads still get one instance; it is made on
     * first use and then kept.
     */
    public static synchronized AdManagerInternal getInstance() {
        if (sInstance == null) {
            sInstance = new AdManagerInternal();
        }
        return sInstance;
    }

    public String gitSha() {
        return SDKVersion.GIT_SHA;
    }

    public String sdkBuild() {
        return SDKVersion.BUILDNUMBER;
    }

    public String sdkBuildFor() {
        return SDKVersion.BUILD_FOR;
    }

    public String sdkDescription() {
        return "ZalteRen Ad SDK";
    }

    /**
     * For example "1.5.10 (2184, v1.5.9-2-g940cf48)".
     */
    public String sdkFullVersion() {
        return SDKVersion.VERSION + " (" + SDKVersion.BUILDNUMBER + ", " + SDKVersion.VCS_VERSION + ")";
    }

    public String sdkVersion() {
        return SDKVersion.VERSION;
    }

    public String byline() {
        return "Ads by ZalteRen";
    }

    public void sendConversionTag(Context context, String publisherId) {
        // The URI is built before anything goes to the background, so a missing server meta-data
        // throws IllegalStateException here in the caller.
        ZalterenUtils.requestInBackground(createConnection().conversionTagUri(this, context, publisherId, false).toString());
    }

    public void sendConversionTagTest(Context context, String publisherId) {
        ZalterenUtils.requestInBackground(createConnection().conversionTagUri(this, context, publisherId, true).toString());
    }

    /**
     * Asks the ad's tap URL where it redirects to, off the main thread, and hands the target to the
     * callback on the main thread. An answer that is no redirect, or a failed request, leaves the
     * tap URL itself.
     */
    public void handleClickRequest(final ZalterenAd ad, final AdManagerRedirectUrlProcessedCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String target = ad.tapUrlString();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    // Without this, HttpURLConnection would follow the redirect itself, and the
                    // 3xx status and Location header would not be seen.
                    connection.setInstanceFollowRedirects(false);
                    int status = connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    // For example, a 302 with Location set gives that Location; a 200, or a 3xx
                    // without the header, keeps the tap URL.
                    if (status >= 300 && status < 400 && location != null) {
                        target = location;
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Log.d(LOG_TAG, "redirect not resolved: " + e);
                }
                final Uri resolvedUri = Uri.parse(target);
                // Posted through the main looper's handler, so the callback runs on the main
                // thread rather than on this worker.
                handler.post(new Runnable() {
                    public void run() {
                        callback.redirectProcessed(resolvedUri);
                    }
                });
            }
        }.start();
    }

    /**
     * A new connection on each call; it holds no fields, so nothing is shared between requests.
     */
    AdNetworkConnection createConnection() {
        return new AdNetworkConnection();
    }
}
