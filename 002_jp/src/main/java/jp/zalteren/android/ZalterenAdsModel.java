package jp.zalteren.android;

import jp.zalteren.android.model.SimpleObservable;

/**
 * The ads of the last answer. Listeners hear of each new set.
 */
public class ZalterenAdsModel extends SimpleObservable<ZalterenAdsModel> {

    private ZalterenAd[] ads;

    public synchronized ZalterenAd[] getAds() {
        return ads;
    }

    public void setAds(ZalterenAd[] ads) {
        synchronized (this) {
            this.ads = ads;
        }
        notifyListeners(this);
    }
}
