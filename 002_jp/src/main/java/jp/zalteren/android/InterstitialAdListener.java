/*
 * Extends request listeners with callbacks for a screen being presented and dismissed.
 */
package jp.zalteren.android;

public interface InterstitialAdListener extends AdRequestListener {

    public void onDismissScreen(AdRequestNotifier sender);

    public void onPresentScreen(AdRequestNotifier sender);

}
