/*
 * Interstitial variant of the web ad view: a dimmed full-screen layout holding the ad web view and
 * a close box. The custom onLayout centres the ad at its pixel size, shrinking it to fit, and pins
 * the close box's centre on the ad's top-right corner. Tapping the box finishes the hosting
 * activity.
 */
package jp.zalteren.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.zalteren.android.utils.ZalterenUtils;

class ZalterenInterstitialAdView extends ZalterenWebAdView {

    private static final int CLOSE_BOX_WIDTH = 40;
    private ImageView closeButton = null;

    public ZalterenInterstitialAdView(Context context) {
        super(context);
    }

    public ZalterenInterstitialAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private Rect getAdDipSize(ZalterenAd ad) {
        return ad.interstitialAdSize();
    }

    public void close() {
        // Requires an Activity context, as ZalterenInterstitialAdActivity supplies; any other
        // context type makes this cast throw.
        Activity activity = (Activity)getContext();
        if (activity != null) {
            activity.finish();
            return;
        }
    }

    @Override
    protected RelativeLayout createAdLayout(final ZalterenAd ad, WebAdCallback callback) {
        RelativeLayout layout = new RelativeLayout(getContext()) {
            // Centers the web view, shrunk to fit if needed, with the close box on its top-right corner.
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                float density = ZalterenUtils.displayDensity(getContext());
                int w = right - left;
                int h = bottom - top;
                Rect dipSize = getAdDipSize(getAd());
                int web_view_w = (int)(dipSize.width() * density);
                int web_view_h = (int)(dipSize.height() * density);
                int button_w = (int)(CLOSE_BOX_WIDTH * density);
                int button_h = (int)(CLOSE_BOX_WIDTH * density);
                // The box size is added to each dimension because the box overhangs the ad by half
                // its size on each side.
                int total_w = button_w + web_view_w;
                int total_h = button_h + web_view_h;
                // Capped at 1, so the ad is only ever shrunk. Example: density 2 and a 320x480 dip
                // ad give 640x960 px with an 80 px box, totals 720x1040; in a 600x1000 layout the
                // scale is min(0.833, 0.962, 1) = 0.833, the web view becomes 533x800 after
                // truncation, and its left edge is (600-533)/2 = 33.
                float scale = Math.min(Math.min((float) w / total_w, (float) h / total_h), 1.0F);
                web_view_w *= scale;
                web_view_h *= scale;
                int web_view_left = (w - web_view_w) / 2;
                int top_side = (h - web_view_h) / 2;
                _webView.layout(web_view_left, top_side, web_view_left + web_view_w, top_side + web_view_h);
                // The box keeps its unscaled size, centred on the web view's top-right corner.
                closeButton.layout((web_view_left + web_view_w) - button_w / 2, top_side - button_h / 2, (web_view_left + web_view_w) + button_w / 2, top_side + button_h / 2);
            }

        };
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layout.setLayoutParams(layoutParams);
        // Alpha 192 of 255 dims the screen behind the ad.
        layout.setBackgroundColor(Color.argb(192, 0, 0, 0));
        _webView = new ZalterenWebView(getContext());
        setClickListener(_webView, callback);
        layout.addView(_webView);
        closeButton = new ImageView(getContext());
        Drawable drawable = null;
        // The larger image is picked on high-resolution displays; FIT_XY stretches either one to
        // the box size set in onLayout.
        if (ZalterenUtils.hasHighResolutionDisplay(getContext())) {
            drawable = ZalterenImages.closeBoxHighResDrawable();
        } else {
            drawable = ZalterenImages.closeBoxDrawable();
        }
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setImageDrawable(drawable);
        layout.addView(closeButton);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                return;
            }
        };
        closeButton.setOnClickListener(clickListener);
        // Fades the whole layout in over 350 ms.
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(350);
        layout.startAnimation(animation);
        return layout;
    }

}
