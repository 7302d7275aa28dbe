/* Stand-in for AdMob (com.google.android.gms.ads, not served): a load reports loaded on the main looper; no ad is fetched or shown. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
