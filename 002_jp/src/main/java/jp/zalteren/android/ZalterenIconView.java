/*
 * Shows an icon ad as a WebView centered in a RelativeLayout, sized either as a 57x57 dp square or
 * as a 57x75 dp box that leaves room for text. setLayoutParams picks the size by comparing the
 * requested height with the text-icon height in pixels, and resizes the ad layout if it already
 * exists. createAdLayout builds the layout with the size last chosen. The text color is stored and
 * sent to the page through a JavaScript call, but only once a WebView has been set. In the layout
 * editor, a plain "icon" label stands in for the ad.
 */
package jp.zalteren.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.zalteren.android.utils.ZalterenUtils;

public class ZalterenIconView extends ZalterenWebAdView {
	private static final int ICON_DIMENSION = 57;
	private static final int TEXT_ICON_DIMENSION_HEIGHT = 75;
	private static final int TEXT_ICON_DIMENSION_WIDTH = 57;
	/**
	 * Sizes are kept in dp and are multiplied by the display density only when layout params are
	 * built.
	 */
	private int currentWidth = ICON_DIMENSION;
	private int currentHeight = ICON_DIMENSION;
	private int _textColor = Color.BLACK;
	private Boolean mTextHidden;

	public ZalterenIconView(Context context) {
		super(context);
	}

	public ZalterenIconView(Context context, AttributeSet attr) {
		super(context, attr);
		if (isInEditMode()) {
			setupLayoutEditorAppearance();
			return;
		}
	}

	public static int getIconHeight(Context context) {
		// Returns pixels, truncated by the int cast: at density 2.0 the result is 114.
		return (int) (ZalterenUtils.displayDensity(context) * ICON_DIMENSION);
	}

	public static int getIconWidth(Context context) {
		return (int) (ZalterenUtils.displayDensity(context) * ICON_DIMENSION);
	}

	public static int getTextIconHeight(Context context) {
		return (int) (ZalterenUtils.displayDensity(context) * TEXT_ICON_DIMENSION_HEIGHT);
	}

	public static int getTextIconWidth(Context context) {
		return (int) (ZalterenUtils.displayDensity(context) * TEXT_ICON_DIMENSION_WIDTH);
	}

	protected void callJSToSetTextColor(int textColor) {
		if (getWebView() != null) {
			// The color goes to the page as a quoted hex string built by ZalterenUtils.hexColor.
			String jsCommand = "javascript:setIconTextColor('"+ ZalterenUtils.hexColor(textColor)+ "')";
			getWebView().loadUrl(jsCommand);
		}
	}

	@Override
	protected RelativeLayout createAdLayout(ZalterenAd ad,
			WebAdCallback delegate) {

		float density = ZalterenUtils.displayDensity(getContext());
		RelativeLayout layout = new RelativeLayout(getContext());

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (currentWidth * density), (int) (currentHeight * density));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.setLayoutParams(lp);
		ZalterenWebView webView = createAdWebView(ad, delegate);
		setWebView(webView);
		layout.addView(webView);

		// setWebView must run first so that later callJSToSetTextColor calls can reach this
		// WebView.
		setClickListener(webView, delegate);

		return layout;
	}

	protected ZalterenWebView createAdWebView(ZalterenAd ad,
			WebAdCallback delegate) {
		ZalterenWebView webView = new ZalterenWebView(getContext());
		webView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return webView;
	}

	protected TextView createLayoutEditorLabelTextView() {
		TextView tv = new TextView(getContext());
		tv.setText("icon");
		tv.setTextSize(10.0f);
		tv.setTextColor(0xFFFFFFFF);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	public int getTextColor() {
		return this._textColor;
	}

	public Boolean getTextHidden() {
		return mTextHidden;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		super.setLayoutParams(layoutParams);

		float density = ZalterenUtils.displayDensity(getContext());
		// At density 2.0 the threshold is 150 px, so a height of 114 picks the square.
		// MATCH_PARENT and WRAP_CONTENT are negative and also pick the square.
		if (layoutParams.height >= getTextIconHeight(getContext())) {
			currentWidth = TEXT_ICON_DIMENSION_WIDTH;
			currentHeight = TEXT_ICON_DIMENSION_HEIGHT;
		} else {
			currentWidth = ICON_DIMENSION;
			currentHeight = ICON_DIMENSION;
		}

		// If the ad layout doesn't exist yet, the chosen size is applied later when createAdLayout
		// runs.
		if (getAdLayout() != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int) (currentWidth * density),
					(int) (currentHeight * density));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			getAdLayout().setLayoutParams(lp);
		}

	}

	public void setTextColor(int color) {
		// The color is stored before the call so getTextColor returns it even when no WebView
		// exists and the JavaScript step is skipped.
		_textColor = color;
		callJSToSetTextColor(_textColor);
	}

	protected void setupLayoutEditorAppearance() {
		setBackgroundColor(ViewSettings.defaultBackgroundColor());

		float density = getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (ICON_DIMENSION * density), (int) (ICON_DIMENSION * density));
		addView(createLayoutEditorLabelTextView(), layoutParams);
	}

}
