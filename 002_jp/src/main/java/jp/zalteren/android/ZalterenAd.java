package jp.zalteren.android;

import android.graphics.Rect;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.zalteren.android.utils.ZalterenUtils;

/**
 * One ad of the server's answer, read from its JSON fields.
 */
public class ZalterenAd {

    private final JSONObject fields;
    private boolean impressionCounted = false;

    ZalterenAd(JSONObject fields) {
        this.fields = fields;
    }

    /**
     * The ads of an answer of the form {"ads":[{...}, ...]}.
     */
    static ZalterenAd[] adsFromJson(String answer) throws JSONException {
        JSONArray array = new JSONObject(answer).getJSONArray("ads");
        ZalterenAd[] ads = new ZalterenAd[array.length()];
        for (int i = 0; i < ads.length; i++) {
            ads[i] = new ZalterenAd(array.getJSONObject(i));
        }
        return ads;
    }

    /**
     * The field's text, or null when the ad has none.
     */
    public String get(String key) {
        return fields.isNull(key) ? null : fields.optString(key);
    }

    /**
     * 1 image, 2 text, 3 icon, 4 interstitial.
     */
    public int adType() {
        return fields.optInt("type");
    }

    /**
     * The high resolution image where the display has one and the ad offers it.
     */
    public String imageURL(View adView) {
        return highResolution(adView, "image_url");
    }

    public String iconURL(View adView) {
        return highResolution(adView, "icon_url");
    }

    private String highResolution(View adView, String key) {
        if (ZalterenUtils.hasHighResolutionDisplay(adView.getContext()) && get(key + "_2x") != null) {
            return get(key + "_2x");
        }
        return get(key);
    }

    public String altTextString(View adView) {
        return get("alt_text");
    }

    public String text() {
        return get("text");
    }

    public String textAdString() {
        return get("text");
    }

    /**
     * "web", "app" or "tel"; "web" when the ad names none.
     */
    public String linkType() {
        return fields.optString("link_type", "web");
    }

    public boolean alertOnClick() {
        return fields.optBoolean("alert_on_click");
    }

    public String tapUrlString() {
        return get("tap_url");
    }

    public String optoutUrl() {
        return get("optout_url");
    }

    /**
     * In dip; 300x250 when the ad gives no size.
     */
    public Rect interstitialAdSize() {
        return new Rect(0, 0, fields.optInt("width", 300), fields.optInt("height", 250));
    }

    /**
     * Reports the impression to the ad's count_impression URL, once for this ad.
     */
    public void viewingStarted() {
        synchronized (this) {
            if (impressionCounted) {
                return;
            }
            impressionCounted = true;
        }
        String url = get("count_impression");
        if (url != null) {
            ZalterenUtils.requestInBackground(url);
        }
    }
}
