package jp.zalteren.android;

/**
 * Marks the views that hold ads.
 */
public interface AdViewContainerInterface {
}
