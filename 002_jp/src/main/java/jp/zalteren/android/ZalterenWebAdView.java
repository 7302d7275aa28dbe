package jp.zalteren.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import jp.zalteren.android.utils.ZalterenUtils;

/**
 * <p>This view wraps the WebView that presents ad html</p><br>
 *
 * <p>It is responsible for loading ads (<code>ZalterenAd</code> objects), 
 * handling user taps on the ad, and opening the ad's link in response to 
 * user's taps</p>
 */

public class ZalterenWebAdView extends RelativeLayout implements ZalterenJsObject.ZalterenJSListener {
	
	public ZalterenWebAdView(Context context) {
		super(context);
	}

	public ZalterenWebAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * <p>Loads a new ad in this view on the UI thread.</p>
	 */
	protected void create(final ZalterenAd ad, final WebAdCallback callback) {
		if ( Looper.getMainLooper() == Looper.myLooper()) {
			createOnUIThread(ad, callback);
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					createOnUIThread(ad, callback);
				}
			});
		}
	}
	
	protected void createOnUIThread(final ZalterenAd ad, final WebAdCallback callback) {
		_webAdCallback = callback;
		_ad = ad;
		try {
			_adLayout = createAdLayout(ad, callback);
			removeAllViews();
			addView(_adLayout);
			
			final ZalterenWebView webView = getWebView();
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (callback != null) {
						callback.onPageFinished(ZalterenWebAdView.this);
					}
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					if (callback != null) {
						callback.onPageLoadFailed(ZalterenWebAdView.this);
					}
				}
			});
			webView.addJavascriptInterface(new ZalterenJsObject(this), ZalterenJsObject.jsNameSpace());
			loadAd(ad);
		}
		catch (Exception e) {
			Log.d(LOG_TAG, "create ad layout error:" + e.toString());
			e.printStackTrace();
		}
	}
	
	public void showHighlight(Boolean highlight) {
		try {
			if (highlight) {
				_webView.loadUrl("javascript:showHighlight(true)");
			}
			else {
				_webView.loadUrl("javascript:showHighlight(false)");
			}
			_isHighlight = highlight;
		}
		catch (Exception e) {
			Log.d(LOG_TAG, "run js exception: " + e.toString());
		}
	}

	/**
	 * <p>Constructs an ad layout, and returns it</p>
	 *
	 * <p>It add two sub views to the container, one is the web view, and one is the optout button</p>
	 *
	 * <p>It also attaches click listeners to the web view</p>
	 *
	 * @param ad
	 * 		the ad is used for ad layout
	 * @param callback
	 * 		a callback notified of clicks on the web view
	 * @return
	 * 		return a layout of this ad web view
	 */
	protected RelativeLayout createAdLayout(final ZalterenAd ad, final WebAdCallback callback) {
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		relativeLayout.setLayoutParams(layoutParams);
		
		_webView = new ZalterenWebView(getContext());
		
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		relativeLayout.addView(_webView, relativeLayoutParams);

		setClickListener(_webView, callback);
		
		_optoutButton = new ZalterenOptoutButton(getContext());
		_optoutButton.setVisibility(View.INVISIBLE);
		relativeLayout.addView(_optoutButton, createOptoutButtonRelativeLayout());
		
		return relativeLayout;
	}
	
	protected RelativeLayout.LayoutParams createOptoutButtonRelativeLayout() {
		
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// relative layout
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		relativeLayoutParams.setMargins(0, 0, 0, 0);
		
		return relativeLayoutParams;
	}
	
	protected interface WebAdCallback {
		public void onClicked(ZalterenWebAdView adView);
		public void onClickCanceled(ZalterenWebAdView adView);
		public void onPageFinished(ZalterenWebAdView adView);
		public void onPageLoadFailed(ZalterenWebAdView adView);
		public void onResourceLoadFailed(ZalterenWebAdView adView, String what);
	}

	/**
	 * Counts an impression for the given ad
	 */
	protected void countImpression(ZalterenAd ad) {
		ad.viewingStarted();
	}
	
	/**
	 * Wraps the ad in HTML and loads it into the WebView via loadDataWithBaseURL().
	 * 
	 * @param ad
	 *        ZalterenAd to wrap in HTML
	 */
	protected void loadAd(final ZalterenAd ad) {
		_ad = ad;
		if(ad == null) {
			if (_webAdCallback != null) {
				_webAdCallback.onPageLoadFailed(this);
			}
		}
		else {
			String html = ZalterenHTMLFactory.htmlStringFromAd(this, this.getAd());
			WebView webView = getWebView();
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			
			if (_optoutButton != null && ad.optoutUrl() != null && !"".equals(ad.optoutUrl())) {
				_optoutButton.setUrlString(_ad.optoutUrl());
				_optoutButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected RelativeLayout getAdLayout() {
		return _adLayout;
	}
	
	protected void setAdLayout(RelativeLayout r) {
		_adLayout = r;
	}

	/**
	 * Returns the ZalterenAd object that is currently displayed in this view.
	 * 
	 * @return
	 *        the ZalterenAd object that is currently displayed in this view.
	 */
	protected ZalterenAd getAd() {
		return _ad;
	}
	
	/**
	 * <p>Returns the web view inside this view container</p>
	 */
	protected ZalterenWebView getWebView() {
		return _webView;
	}
	
	/**
	 * <p>Sets the web view of this container</p>
	 */
	protected void setWebView(ZalterenWebView webView) {
		_webView = webView;
	}
	
	/**
	 * <p>Sets click listeners to web view</p>
	 * 
	 * <p>Touching down shows the highlight; lifting up inside the web view while
	 * highlighted confirms the click; moving out of the web view, or a cancelled gesture, removes
	 * the highlight.</p>
	 */
	protected void setClickListener(ZalterenWebView webView, final WebAdCallback callback) {
		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showHighlight(true);
					break;
				case MotionEvent.ACTION_MOVE:
					if (!inView(v, event)) {
						showHighlight(false);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (inView(v, event) && _isHighlight) {
						confirmClick(callback);
					}
					showHighlight(false);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					showHighlight(false);
					break;
				}
				return true;
			}
		});
	}
	
	protected boolean inView(View v ,MotionEvent event) {
		boolean in = false;
		float x = event.getX();
        float y = event.getY();
        in = x >= 0 && x <= v.getWidth() &&
                y >= 0 && y <= v.getHeight();
        if (in) {
            in = (event.getEdgeFlags() == 0);
        }
        return in;
	}
	
	/**
	 * Handles the click, asking the user for confirmation first if the ad requires it
	 */
	void confirmClick(final WebAdCallback callback) {
        if(!getAd().alertOnClick()) {
            handleClick(getAd(), callback);
            return;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        String action = "Open";
        String linkType = getAd().linkType();
        if(!linkType.equalsIgnoreCase("web")) {
            if(linkType.equalsIgnoreCase("app")) {
                action = "Download";
            }
            else if(linkType.equalsIgnoreCase("tel")) {
                action = "Dial";
            }
        }

        b.setPositiveButton(ZalterenI18nStrings.getLocalStrings(action), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					handleClick(getAd(), callback);
				}
			}).setNegativeButton(ZalterenI18nStrings.getLocalStrings("Cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (callback !=null) {
						callback.onClickCanceled(ZalterenWebAdView.this);
					}
				}
			});
        b.create();
        b.show();
    }
	
    /**
     * Called when an ad is touched and the user agreed to open it.
     * 
     * Processes the redirect URL and opens the target link or app
     */
    protected void handleClick(final ZalterenAd ad, final WebAdCallback callback) {
        if(ad.tapUrlString() != null) {
            AdManagerInternal.getInstance().handleClickRequest(ad, new AdManagerInternal.AdManagerRedirectUrlProcessedCallback() {
                    public void redirectProcessed(Uri resolvedUri) {
                        ZalterenUtils.openUri(getContext(), resolvedUri);
                        Log.d(LOG_TAG, "openUri: " + resolvedUri.toString());
                    }
                });
            if (callback != null) {
            	callback.onClicked(ZalterenWebAdView.this);
            }
        }
    }
    
    // define whether shows highlight effect
    private Boolean _isHighlight = false;
	protected ZalterenWebView _webView;
	private ZalterenOptoutButton _optoutButton;
	private ZalterenAd _ad;
	private RelativeLayout _adLayout;
	protected WebAdCallback _webAdCallback;
	public void onResourceLoadFailed(String urlString) {
		Log.d("ZalterenWebAdView", "WebAdView:onResourceLoadFailed");
		if (_webAdCallback != null) {
			_webAdCallback.onResourceLoadFailed(ZalterenWebAdView.this, urlString);
		}
	}
	
	private static final String LOG_TAG = "ZalterenWebAdView";
}
