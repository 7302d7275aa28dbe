package jp.zalteren.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZalterenUtils {

    private static final String LOG_TAG = "ZalterenUtils";
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * The banner's size in dip: 320x50 in portrait, 480x32 in landscape.
     */
    public static Rect adSizeForOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new Rect(0, 0, 480, 32);
        }
        return new Rect(0, 0, 320, 50);
    }

    public static int orientation(View view) {
        return view.getResources().getConfiguration().orientation;
    }

    /**
     * The banner's height in pixels for the context's orientation and density.
     */
    public static int adHeightPixels(Context context) {
        Rect adSize = adSizeForOrientation(context.getResources().getConfiguration().orientation);
        return (int) (adSize.height() * displayDensity(context));
    }

    public static float displayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * True from xhdpi (density 2) up.
     */
    public static boolean hasHighResolutionDisplay(Context context) {
        return displayDensity(context) >= 2.0f;
    }

    /**
     * The colour's RGB as CSS text, e.g. "#FF8000"; alpha is dropped.
     */
    public static String hexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * Opens the URI with the app that handles it: a browser, the store or the dialer.
     */
    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(LOG_TAG, "no activity to open " + uri);
        }
    }

    /**
     * Sends a GET and returns the body. A status other than 200 throws. It blocks: not for the main
     * thread.
     */
    public static String httpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sends a GET on its own thread and drops the answer, for reports such as impressions.
     */
    public static void requestInBackground(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    httpGet(url);
                } catch (IOException e) {
                    Log.d(LOG_TAG, "request failed: " + e);
                }
            }
        }.start();
    }
}
