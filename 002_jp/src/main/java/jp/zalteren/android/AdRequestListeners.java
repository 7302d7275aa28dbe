/*
 * Keeps a list of listeners and calls each one, in the order they were added, for received, failed
 * and touched events.
 */
package jp.zalteren.android;

import java.util.ArrayList;

/**
 * The listeners of one sender. The list lock is held while callbacks run.
 */
public class AdRequestListeners {

    protected final ArrayList<AdRequestListener> listeners = new ArrayList<AdRequestListener>();

    public void addRequestListener(AdRequestListener listener) {
        synchronized (listeners) {
            // Adding the same listener twice makes it called twice per event, and one remove takes
            // away only one of the two.
            listeners.add(listener);
        }
    }

    public void removeRequestListener(AdRequestListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void notifyListenersAdReceived(AdRequestNotifier sender) {
        synchronized (listeners) {
            // A listener must not add or remove listeners from inside its callback, since the loop
            // walks the list itself and ArrayList then throws ConcurrentModificationException.
            for (AdRequestListener listener : listeners) {
                listener.onReceiveAd(sender);
            }
        }
    }

    public void notifyListenersFailedToReceiveAd(AdRequestNotifier sender) {
        synchronized (listeners) {
            for (AdRequestListener listener : listeners) {
                listener.onFailedToReceiveAd(sender);
            }
        }
    }

    public void notifyListenersAdTouched(AdRequestNotifier sender) {
        synchronized (listeners) {
            for (AdRequestListener listener : listeners) {
                listener.onTouchAd(sender);
            }
        }
    }
}
