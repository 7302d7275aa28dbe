package jp.zalteren.android;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public class IconAdRequest extends AdRequest {

    public IconAdRequest(ZalterenAdsModel model) {
        super(model);
    }

    @Override
    protected int[] requestAdsTypes() {
        // icon ad media type
        int[] types = {3};
        // Only media type 3 is requested, the value marked as icon ads.
        return types;
    }

    @Override
    protected Uri customizeAdRequestUri(Context context, Map<String, String> parameters) {
        // The network connection chooses the icon request URI from the manager and parameters.
        return getAdNetworkConnection().iconAdRequestUri(adManagerInternal(), context, parameters);
    }

}
