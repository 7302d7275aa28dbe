package jp.zalteren.android;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.zalteren.android.utils.ZalterenUtils;

/**
 * One request to the ad server. This class asks for banners (types 1 image and 2 text); the icon
 * and interstitial requests override the types and the URI.
 */
public class AdRequest implements AdRequestNotifier, ZalterenTargetingAPI {

    private static final String LOG_TAG = "AdRequest";

    public interface AdRequestManagerCallback {
        public void adsLoaded();
    }

    private final ZalterenAdsModel model;
    private final AdRequestListeners listeners = new AdRequestListeners();
    private ZalterenTargetingParameters targetingParams;

    public AdRequest(ZalterenAdsModel model) {
        this.model = model;
    }

    protected int[] requestAdsTypes() {
        int[] types = {1, 2};
        return types;
    }

    protected Uri customizeAdRequestUri(Context context, Map<String, String> parameters) {
        return getAdNetworkConnection().bannerAdRequestUri(adManagerInternal(), context, parameters);
    }

    protected AdManagerInternal adManagerInternal() {
        return AdManagerInternal.getInstance();
    }

    protected AdNetworkConnection getAdNetworkConnection() {
        return adManagerInternal().createConnection();
    }

    /**
     * Asks the server off the main thread for the ad types of this request, with the caller's
     * parameters, the targeting parameters and the advertising id when known. On the main thread it
     * then fills the model, tells the listeners (received, or failed when no ad came) and calls
     * back. A failed request only tells the listeners.
     */
    public void connect(Context context, Map<String, String> parameters, final AdRequestManagerCallback callback) {
        Map<String, String> query = new HashMap<String, String>(parameters);
        StringBuilder types = new StringBuilder();
        for (int type : requestAdsTypes()) {
            types.append(types.length() > 0 ? "," : "").append(type);
        }
        query.put("ad_types", types.toString());
        if (targetingParams != null) {
            query.putAll(targetingParams);
        }
        String advertisingId = AdvertisingIdManager.getInstance(context).getId();
        if (advertisingId != null) {
            query.put("advertising_id", advertisingId);
        }
        final String uri = customizeAdRequestUri(context, query).toString();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                ZalterenAd[] ads = null;
                try {
                    ads = ZalterenAd.adsFromJson(ZalterenUtils.httpGet(uri));
                } catch (IOException e) {
                    Log.d(LOG_TAG, "request failed: " + e);
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "answer not understood: " + e);
                }
                final ZalterenAd[] answer = ads;
                handler.post(new Runnable() {
                    public void run() {
                        if (answer == null) {
                            listeners.notifyListenersFailedToReceiveAd(AdRequest.this);
                            return;
                        }
                        model.setAds(answer);
                        if (answer.length > 0) {
                            listeners.notifyListenersAdReceived(AdRequest.this);
                        } else {
                            listeners.notifyListenersFailedToReceiveAd(AdRequest.this);
                        }
                        if (callback != null) {
                            callback.adsLoaded();
                        }
                    }
                });
            }
        }.start();
    }

    public void addRequestListener(AdRequestListener listener) {
        listeners.addRequestListener(listener);
    }

    public void removeRequestListener(AdRequestListener listener) {
        listeners.removeRequestListener(listener);
    }

    public ZalterenTargetingParameters getTargetingParams() {
        return targetingParams;
    }

    public void setTargetingParams(ZalterenTargetingParameters params) {
        targetingParams = params;
    }
}
