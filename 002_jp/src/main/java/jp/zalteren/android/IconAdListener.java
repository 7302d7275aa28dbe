/*
 * Extends request listeners with a callback for a received ad and its media type.
 */
package jp.zalteren.android;

public interface IconAdListener extends AdRequestListener {

    public void onReceiveAd(AdRequestNotifier sender, int adMediaType);

}
