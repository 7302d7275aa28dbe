/*
 * Fetches the Google Play Services advertising ID once, when the single instance is built, and
 * caches the result in a volatile field that the getters read. If the instance is built on the
 * main thread, the fetch runs on a new thread, so getId returns null and isLimitAdTrackingEnabled
 * returns false until it finishes. Off the main thread, the constructor blocks until the fetch is
 * done. The four caught failures are logged and leave the cache null.
 */
package jp.zalteren.android;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdManager {

    protected static final String TAG = "AdvertisingIdManager";

    private Context mContext;
    /**
     * Written by the thread that runs setupAdvertisingId and read by callers on other threads;
     * volatile makes the finished assignment visible to them.
     */
    private volatile AdvertisingIdClient.Info mAdInfo;

    private static AdvertisingIdManager sInstance;

    private AdvertisingIdManager(final Context context) {
        mContext = context;
        doRequestAdvertisingId();
    }

    /**
     * Get AdvertisingIdManager instance
     *
     * @param context
     * @return AdvertisingIdManager
     */
    public static AdvertisingIdManager getInstance(final Context context) {
        if (sInstance == null && context != null) {
            // The application context is stored, not the caller's own context. Calling with null
            // before the first creation returns null.
            sInstance = new AdvertisingIdManager(context.getApplicationContext());
        }
        return sInstance;
    }

    protected void doRequestAdvertisingId() {
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and rejects main-thread calls, so that
        // case is moved to a worker thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    setupAdvertisingId();
                    Log.w(TAG, AdvertisingIdManager.this.getClass().getSimpleName() +
                            " avoid using this class on main thread.");
                }
            }.start();
        } else {
            setupAdvertisingId();
        }
    }

    /**
     * Get advertising identifier
     *
     * @return advertising identifier
     */
    public String getId() {
        return mAdInfo != null ? mAdInfo.getId() : null;
    }

    /**
     * Available limit ad tracking or not
     *
     * @return is available limitAdTracking or not
     */
    public boolean isLimitAdTrackingEnabled() {
        return mAdInfo != null ? mAdInfo.isLimitAdTrackingEnabled() : false;
    }

    protected AdvertisingIdClient.Info requestAdvertisingId() {
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
        } catch (GooglePlayServicesNotAvailableException googlePlayServicesNotAvailableException) {
            Log.e(TAG, "GooglePlayServicesNotAvailableException" + googlePlayServicesNotAvailableException);
        } catch (IOException ioe) {
            Log.e(TAG, "IOException" + ioe);
        } catch (IllegalStateException ise) {
            Log.e(TAG, "IllegalStateException" + ise);
        } catch (GooglePlayServicesRepairableException ge) {
            Log.e(TAG, "GooglePlayServicesRepairableException" + ge);
        }
        return info;
    }

    protected void setupAdvertisingId() {
        // Assigns even a null result, so a failed request clears any earlier value.
        mAdInfo = requestAdvertisingId();
        if (mAdInfo != null) {
            Log.i(TAG, "adInfoId=" + mAdInfo.getId());
            Log.i(TAG, "isLimitAdTrackingEnabled=" + mAdInfo.isLimitAdTrackingEnabled());
        }
    }
}
