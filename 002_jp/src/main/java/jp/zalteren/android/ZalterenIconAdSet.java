/*
 * Loads icon ads for a group of icon views that share one publisher id and a single request. Views
 * registered with add() are held weakly, and so is the context, so the set does not keep either
 * alive. load() sends one IconAdRequest that carries the publisher id and the number of registered
 * views. When ads arrive, it keeps only icon ads, reports their count to the listeners, and hands
 * them out one per live view in registration order. Each view reports its page events back: an
 * impression is counted when a page finishes, and taps are forwarded to the listeners.
 */
package jp.zalteren.android;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ZalterenIconAdSet implements AdRequestNotifier, ZalterenTargetingAPI {
    private static final String LOG_TAG = "ZalterenIconAdSet";
    /**
     * If this reference has been cleared, load() only logs and returns without sending a request.
     */
    private WeakReference<Context> contextRef;

    private String publisherId = null;
    private ZalterenAdsModel adsModel;
    /**
     * Entries whose view has been collected stay in the list until removeAll(), or until
     * remove(null), which matches them. Until then they still count toward size() and icon_count.
     */
    private ArrayList<WeakReference<ZalterenIconView>> iconViewRefs;
    private ZalterenTargetingParameters mTargetingParams;

    protected IconAdListeners listeners = new IconAdListeners();

    public ZalterenIconAdSet(Context context, String publisherId) {
        if (context == null || publisherId == null) {
            throw new NullPointerException();
        }
        
        this.contextRef = new WeakReference<Context>(context);
        this.publisherId = publisherId;

        this.adsModel = new ZalterenAdsModel();
        this.iconViewRefs = new ArrayList<WeakReference<ZalterenIconView>>();
    }
    
    private Map<String, String> additionalParametersForAdRequest() {
        Map<String,String> map = new HashMap<String,String>();
        map.put("zid", publisherId);
        // icon_count is the raw list size, cleared references included.
        map.put("icon_count", Integer.toString(iconViewRefs.size()));
        
        return map;
    }
    
    private ArrayList<ZalterenAd> filterIconAds(ZalterenAd[] ads) {
        ArrayList<ZalterenAd> iconAds = new ArrayList<ZalterenAd>();
        
        for (ZalterenAd ad : ads) {
            // ad type 3 is an icon ad
            if (ad.adType() == 3)
            {
                iconAds.add(ad);
            }
        }
        return iconAds;
    }
    
    public synchronized void add(ZalterenIconView iconView) {
        // Registration order decides which ad a view receives in load().
        iconViewRefs.add(new WeakReference<ZalterenIconView>(iconView));
    }
    

    public void addRequestListener(AdRequestListener listener) {
        listeners.addRequestListener(listener);
    }
    
    public ZalterenTargetingParameters getTargetingParams() {
        return this.mTargetingParams;
    }
    
    public void load() {
        Context context = contextRef.get();
        if (context == null) {
            Log.d(LOG_TAG, "activity is released");
        } else {
            // No request is sent when no view is registered. The request is given adsModel, and
            // the callback reads the ads back from that same model.
            int viewCount = this.size();
            if (viewCount == 0) {
                Log.d(LOG_TAG, "No ad view in ZalterenIconAdSet");
            } else {
                IconAdRequest adRequest = new IconAdRequest(adsModel);
                adRequest.addRequestListener(new IconAdRequestListener());
                adRequest.setTargetingParams(this.getTargetingParams());
                adRequest.connect(context, additionalParametersForAdRequest(), new AdRequest.AdRequestManagerCallback() {
                    public void adsLoaded()
                    {
                        ZalterenAd[] adArray = adsModel.getAds();
                        
                        if (adArray != null) {

                            ArrayList<ZalterenAd> iconAds = filterIconAds(adArray);

                            int iconAdCount = iconAds.size();
                            // Listeners hear about received ads here only when at least one icon
                            // ad survives filtering; ads of other types are dropped without
                            // notice.
                            if (iconAdCount > 0) {
                                listeners.notifyListenersAdReceived(ZalterenIconAdSet.this, iconAdCount);
                                Log.d(LOG_TAG, "onReceiveAd AdRequestNotifier = " + ZalterenIconAdSet.this + ", adCount=" + iconAdCount);                            
                            }
                            
                            // One iterator is shared across all ads, so each ad goes to the next
                            // live view after the previous one, and cleared references are
                            // skipped. Example: with views A, a cleared entry and B, and three
                            // ads, ad1 goes to A and ad2 goes to B; ad3 finds no view left and is
                            // not shown. When there are fewer ads than views, the last views get
                            // nothing.
                            Iterator<WeakReference<ZalterenIconView>> iconViewIter = iconViewRefs.iterator();
                            for (final ZalterenAd ad : iconAds) {
                                while (iconViewIter.hasNext()) {
                                    ZalterenIconView iconView = iconViewIter.next().get();
                                    if (iconView != null) {
                                        iconView.create(ad, new ZalterenWebAdView.WebAdCallback() {

                                            @Override
                                            public void onPageLoadFailed(ZalterenWebAdView view) {
                                                Log.d(LOG_TAG, "onPageLoadFailed");
                                            }

                                            @Override
                                            public void onPageFinished(ZalterenWebAdView view) {
                                                // The ad is captured from the loop, so each view
                                                // counts the impression for its own ad once its page
                                                // has finished loading.
                                                view.countImpression(ad);
                                                Log.d(LOG_TAG, "start to count impression: " + ad.get("count_impression"));
                                            }

                                            @Override
                                            public void onClicked(ZalterenWebAdView view) {
                                                listeners.notifyListenersAdTouched(ZalterenIconAdSet.this);
                                                Log.d(LOG_TAG, "onTouchAd AdRequestNotifier = " + ZalterenIconAdSet.this);
                                            }

                                            @Override
                                            public void onClickCanceled(ZalterenWebAdView view) {
                                            }

                                            @Override
                                            public void onResourceLoadFailed(ZalterenWebAdView view, String resourceURL) {
                                            }
                                            
                                        });
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });

            }
        }
    }
    
    /**
     * Matches by identity. Passing null removes every entry whose view has been collected, because
     * those references now return null.
     */
    public synchronized void remove(ZalterenIconView iconView) {
        Iterator<WeakReference<ZalterenIconView>> iter = iconViewRefs.iterator();
        while (iter.hasNext()) {
            ZalterenIconView nextView = iter.next().get();
            if (nextView == iconView) {
                iter.remove();
            }
        }
    }

    public synchronized void removeAll() {
        iconViewRefs.clear();
    }
    
    public void removeRequestListener(AdRequestListener listener) {
        listeners.removeRequestListener(listener);
    }
    
    public void setTargetingParams(ZalterenTargetingParameters params) {
        this.mTargetingParams = params;
    }
    
    /**
     * Counts registrations, not live views, so load() still sends a request when every registered
     * view has been collected.
     */
    public int size() {
        return iconViewRefs.size();
    }

    /**
     * Relays the request's own outcome to this set's listeners: a failure arrives as a failure for
     * this set, and a success as a received event without a count. Touches are reported through
     * the views' onClicked callback instead.
     */
    private class IconAdRequestListener implements AdRequestListener {

        public void onFailedToReceiveAd(AdRequestNotifier notifier) {
            listeners.notifyListenersFailedToReceiveAd(ZalterenIconAdSet.this);
            Log.d(LOG_TAG, "onFailedToReceiveAd AdRequestNotifier = " + ZalterenIconAdSet.this);
        }

        public void onReceiveAd(AdRequestNotifier notifier) {
            listeners.notifyListenersAdReceived(ZalterenIconAdSet.this);
            Log.d(LOG_TAG, "onReceiveAd AdRequestNotifier = " + ZalterenIconAdSet.this);
        }

        public void onTouchAd(AdRequestNotifier notifier) {
        }
        
    }
}
