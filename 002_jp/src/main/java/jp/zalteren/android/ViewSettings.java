package jp.zalteren.android;

import android.graphics.Color;

public class ViewSettings {

    /**
     * Dark grey, so the white labels of the layout editor stay readable on it.
     */
    public static int defaultBackgroundColor() {
        return Color.rgb(51, 51, 51);
    }
}
