/*
 * Calls onReceiveAd on each registered listener while holding the list's lock. Each listener must
 * implement IconAdListener or the cast throws.
 */
package jp.zalteren.android;

public class IconAdListeners extends AdRequestListeners {

    public void notifyListenersAdReceived(AdRequestNotifier sender, int adMediaType) {
        synchronized (listeners) {
            for (AdRequestListener listener : listeners) {
                ((IconAdListener) listener).onReceiveAd(sender, adMediaType);
            }
        }
    }
}
