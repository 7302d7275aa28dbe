/*
 * Measures itself to the largest box that keeps the ad size's aspect ratio for the current
 * orientation and still fits the given width and height.
 */
package jp.zalteren.android;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import jp.zalteren.android.utils.ZalterenUtils;

public class AspectPreservingBannerLayout extends FrameLayout {

    public AspectPreservingBannerLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        final Rect adSize = ZalterenUtils.adSizeForOrientation(ZalterenUtils.orientation(this));

        int newWidth;
        int newHeight;

        // Fit to the full width first, and fit to the height if the scaled height is too tall.
        // Example: a 320x50 ad in 640x200 gives height 100, which fits. In 640x60 it gives 384x60,
        // since 100 exceeds 60.
        newHeight = width * adSize.height() / adSize.width();
        if (newHeight > height) {
            newWidth =  adSize.width() * height / adSize.height();
            newHeight = height;
        } else {
            newWidth = width;
        }

        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));
    }

}
