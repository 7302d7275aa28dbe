/*
 * Receives the new value each time an observed object reports a change.
 */
package jp.zalteren.android.model;

public interface OnChangeListener<T> {

	public void onChange(T newValue);

}
