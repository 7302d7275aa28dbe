/*
 * Icon ad request that asks for a single media type and has the current network connection build
 * the request URI through its icon-specific method.
 */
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
        return new int[] {3};
    }

    @Override
    protected Uri customizeAdRequestUri(Context context, Map<String, String> parameters) {
        return getAdNetworkConnection().iconAdRequestUri(adManagerInternal(), context, parameters);
    }

}
