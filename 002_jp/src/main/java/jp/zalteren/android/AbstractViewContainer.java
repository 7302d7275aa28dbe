/*
 * Gives ad containers a RelativeLayout base whose interface methods do nothing except store
 * targeting parameters in one field.
 */
package jp.zalteren.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbstractViewContainer extends RelativeLayout implements AdViewContainerInterface, ZalterenTargetingAPI, AdRequestNotifier {

	/**
	 * Read and written only through the two accessors below; stays null until setTargetingParams
	 * is called.
	 */
	private ZalterenTargetingParameters mTargetingParams;
	
	public AbstractViewContainer(Context context) {
		super(context);
	}

	public AbstractViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * These bodies are empty, as are connect, clearAds and the others below, so calls have no
	 * effect unless a subclass overrides them.
	 */
	public void setPublisherID(String pid) {}
	public void setGapPublisherID(String pid) {}
	public void addRequestListener(AdRequestListener listener) {}

	public ZalterenTargetingParameters getTargetingParams() { return mTargetingParams; }
	public void setTargetingParams(ZalterenTargetingParameters targetingParams) { mTargetingParams = targetingParams; }

	public void connect() {}
	public void clearAds() {}
	public void removeRequestListener(AdRequestListener listener) {}
	public void setAdFetchInterval(long interval) {}
}
