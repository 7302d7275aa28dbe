/*
 * Lets listeners register for, and unregister from, change notices about a value of type T.
 */
package jp.zalteren.android.model;

public interface EasyObservable<T> {

	public void addListener(OnChangeListener<T> listener);

	public void removeListener(OnChangeListener<T> listener);

}
