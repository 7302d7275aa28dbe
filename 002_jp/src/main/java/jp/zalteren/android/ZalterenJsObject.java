/*
 * Object whose @JavascriptInterface methods page script can call once it is added to a web view,
 * letting the ad page report a failed resource load. Both resourceLoadFailed overloads forward to
 * the listener, the no-argument form with a null url; without a listener they do nothing.
 */
package jp.zalteren.android;

import android.webkit.JavascriptInterface;

public class ZalterenJsObject {

    interface ZalterenJSListener {
        void onResourceLoadFailed(String url);
    }

    private ZalterenJSListener mListener;

    public ZalterenJsObject(ZalterenJSListener listener) {
        super();
        mListener = listener;
    }

    public static String jsNameSpace() {
        return "zalteren";
    }

    @JavascriptInterface
    public void resourceLoadFailed() {
        if (mListener != null) {
            mListener.onResourceLoadFailed(null);
            return;
        }
    }

    @JavascriptInterface
    public void resourceLoadFailed(String url) {
        if (mListener != null) {
            mListener.onResourceLoadFailed(url);
            return;
        }
    }

    @JavascriptInterface
    public String toString() {
        return "ZalterenJsObject";
    }

}
