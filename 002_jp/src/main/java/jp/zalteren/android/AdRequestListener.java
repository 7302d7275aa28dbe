/*
 * Callbacks a sender of ad requests makes: received, failed, or touched.
 */
package jp.zalteren.android;

public interface AdRequestListener {

    public void onFailedToReceiveAd(AdRequestNotifier sender);

    public void onReceiveAd(AdRequestNotifier sender);

    public void onTouchAd(AdRequestNotifier sender);

}
