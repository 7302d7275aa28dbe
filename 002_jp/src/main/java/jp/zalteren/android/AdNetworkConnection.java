/*
 * Turns the server named in the manifest into request URIs of the form server/network/request plus
 * query parameters. Every URI starts from serverUri, which reads the meta-data afresh on each
 * call. The banner, icon and interstitial requests differ only in the request segment, and a
 * subclass changes only the network segment.
 */
package jp.zalteren.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Map;

/**
 * Builds the URIs of the ad server. The server is named by the app's manifest meta-data
 * "jp.zalteren.android.server", e.g. http://127.0.0.1:18080/.
 */
class AdNetworkConnection {

    static final String SERVER_META_DATA = "jp.zalteren.android.server";

    /**
     * The path segment of this ad network on the server.
     */
    protected String network() {
        return "zalteren";
    }

    private Uri.Builder serverUri(Context context, String request) {
        String server;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data at all; that case and a missing
            // key both end in the exception below.
            server = info.metaData == null ? null : info.metaData.getString(SERVER_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            server = null;
        }
        if (server == null) {
            throw new IllegalStateException("no " + SERVER_META_DATA + " meta-data in the manifest");
        }
        return Uri.parse(server).buildUpon().appendPath(network()).appendPath(request);
    }

    private Uri adRequestUri(AdManagerInternal manager, Context context, String request, Map<String, String> parameters) {
        // sdk comes first and the caller's pairs follow in the map's iteration order.
        // appendQueryParameter adds rather than replaces, so an "sdk" key in parameters gives a
        // second sdk pair.
        Uri.Builder builder = serverUri(context, request).appendQueryParameter("sdk", manager.sdkVersion());
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build();
    }

    Uri bannerAdRequestUri(AdManagerInternal manager, Context context, Map<String, String> parameters) {
        return adRequestUri(manager, context, "banner", parameters);
    }

    Uri iconAdRequestUri(AdManagerInternal manager, Context context, Map<String, String> parameters) {
        return adRequestUri(manager, context, "icon", parameters);
    }

    Uri interstitialAdRequestUri(AdManagerInternal manager, Context context, Map<String, String> parameters) {
        return adRequestUri(manager, context, "interstitial", parameters);
    }

    Uri conversionTagUri(AdManagerInternal manager, Context context, String publisherId, boolean test) {
        Uri.Builder builder = serverUri(context, "conversion").appendQueryParameter("sdk", manager.sdkVersion())
                .appendQueryParameter("zid", publisherId);
        // Only the test variant carries test=1; otherwise the query is just sdk and zid.
        if (test) {
            builder.appendQueryParameter("test", "1");
        }
        return builder.build();
    }
}
