/*
 * Sends present and dismiss events to each registered listener while holding the list's lock for
 * the whole loop. Every entry must implement InterstitialAdListener or the cast throws.
 */
package jp.zalteren.android;

public class InterstitialAdListeners extends AdRequestListeners {

    public void notifyListenersDismissScreen(AdRequestNotifier sender) {
        synchronized (listeners) {
            for (AdRequestListener listener : listeners) {
                ((InterstitialAdListener) listener).onDismissScreen(sender);
            }
        }
    }

    public void notifyListenersPresentScreen(AdRequestNotifier sender) {
        synchronized (listeners) {
            for (AdRequestListener listener : listeners) {
                ((InterstitialAdListener) listener).onPresentScreen(sender);
            }
        }
    }

}
