/*
 * Keeps a list of change listeners and passes a new value to each when a subclass calls
 * notifyListeners, with add, remove and notify all locked on that same list.
 */
package jp.zalteren.android.model;

import java.util.ArrayList;

public class SimpleObservable<T> implements EasyObservable<T> {

	private final ArrayList<OnChangeListener<T>> listeners = new ArrayList<OnChangeListener<T>>();

	public void addListener(OnChangeListener<T> listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	protected void notifyListeners(T newValue) {
		synchronized (listeners) {
			for (OnChangeListener<T> listener : listeners) {
				listener.onChange(newValue);
			}
		}
	}

	public void removeListener(OnChangeListener<T> listener) {
		synchronized (listeners) {
			// A listener added twice is called twice per notify, and one remove drops only one of
			// its entries.
			listeners.remove(listener);
		}
	}

}
