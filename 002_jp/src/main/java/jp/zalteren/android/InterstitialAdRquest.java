/*
 * Interstitial ad request that asks for a single media type and has the network connection build
 * the request URI through its interstitial-specific method, like the icon request does.
 */
package jp.zalteren.android;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public class InterstitialAdRquest extends AdRequest {

    public InterstitialAdRquest(ZalterenAdsModel model) {
        super(model);
    }

    @Override
    protected int[] requestAdsTypes() {
        // interstitial ad media type
        return new int[] {4};
    }

    @Override
    protected Uri customizeAdRequestUri(Context context, Map<String, String> parameters) {
        return getAdNetworkConnection().interstitialAdRequestUri(adManagerInternal(), context, parameters);
    }

}
