/*
 * Shows a banner ad for a publisher id. connect builds an AdRequest around the view's own
 * ZalterenAdsModel. The listener that setupView adds to that model shows the first ad of each new
 * set in a ZalterenWebAdView, which sits inside an aspect-preserving layout centred in this
 * container. The request's outcomes and touches on the shown ad are passed to this view's own
 * request listeners, with the view as sender. In edit mode only a placeholder is added, so
 * webAdView stays null and the model has no listener.
 */
package jp.zalteren.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.zalteren.android.model.OnChangeListener;

/**
 * The banner. Once it has a publisher id it requests banner ads (image or text) and shows the
 * first in a web ad view kept at the banner's aspect. In the layout editor it shows its label.
 */
public class ZalterenView extends AbstractViewContainer {

    private String publisherId;
    /**
     * Each request built in connect is handed this one model, and the listener added in setupView
     * turns each new set of ads into the shown ad.
     */
    private final ZalterenAdsModel adsModel = new ZalterenAdsModel();
    /**
     * Holds the outside AdRequestListeners; every notice to them names this view as sender.
     */
    private final AdRequestListeners listeners = new AdRequestListeners();
    /**
     * Set only outside edit mode.
     */
    private ZalterenWebAdView webAdView;

    public ZalterenView(Context context) {
        super(context);
        setupView();
    }

    public ZalterenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        // The layout editor gets only the placeholder and returns before the web view or the model
        // listener exist.
        if (isInEditMode()) {
            addView(new NullBannerAdView(getContext()), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        AspectPreservingBannerLayout bannerLayout = new AspectPreservingBannerLayout(getContext());
        webAdView = new ZalterenWebAdView(getContext());
        bannerLayout.addView(webAdView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(bannerLayout, layoutParams);

        // Only the first ad of a set is shown; an empty set leaves the current ad on screen.
        adsModel.addListener(new OnChangeListener<ZalterenAdsModel>() {
            @Override
            public void onChange(ZalterenAdsModel model) {
                ZalterenAd[] ads = model.getAds();
                if (ads.length > 0) {
                    showAd(ads[0]);
                }
            }
        });
    }

    private void showAd(final ZalterenAd ad) {
        // The impression is counted when the ad's page finishes, not when it is created. Cancelled
        // clicks and page or resource load failures are ignored here.
        webAdView.create(ad, new ZalterenWebAdView.WebAdCallback() {
            @Override
            public void onPageFinished(ZalterenWebAdView view) {
                view.countImpression(ad);
            }

            @Override
            public void onClicked(ZalterenWebAdView view) {
                listeners.notifyListenersAdTouched(ZalterenView.this);
            }

            @Override
            public void onClickCanceled(ZalterenWebAdView view) {
            }

            @Override
            public void onPageLoadFailed(ZalterenWebAdView view) {
            }

            @Override
            public void onResourceLoadFailed(ZalterenWebAdView view, String what) {
            }
        });
    }

    /**
     * Requests ads at once.
     */
    @Override
    public void setPublisherID(String pid) {
        // The id must be stored before connect, because connect returns at once while it is null.
        publisherId = pid;
        connect();
    }

    @Override
    public void addRequestListener(AdRequestListener listener) {
        listeners.addRequestListener(listener);
    }

    @Override
    public void removeRequestListener(AdRequestListener listener) {
        listeners.removeRequestListener(listener);
    }

    /**
     * Does nothing without a publisher id. The listeners hear of the result with this view as
     * sender.
     */
    @Override
    public void connect() {
        if (publisherId == null) {
            return;
        }
        // A new request is made on each call, and its listener passes its answer on with
        // ZalterenView.this, so outside listeners never see the request as sender. Its touch
        // notice is ignored because touches come from the web view callback.
        AdRequest request = new AdRequest(adsModel);
        request.addRequestListener(new AdRequestListener() {
            public void onFailedToReceiveAd(AdRequestNotifier sender) {
                listeners.notifyListenersFailedToReceiveAd(ZalterenView.this);
            }

            public void onReceiveAd(AdRequestNotifier sender) {
                listeners.notifyListenersAdReceived(ZalterenView.this);
            }

            public void onTouchAd(AdRequestNotifier sender) {
            }
        });
        request.setTargetingParams(getTargetingParams());
        Map<String, String> parameters = new HashMap<String, String>();
        // The publisher id travels as the "zid" parameter, next to the targeting values set just
        // above.
        parameters.put("zid", publisherId);
        request.connect(getContext(), parameters, null);
    }

    @Override
    public void clearAds() {
        webAdView.removeAllViews();
    }
}
