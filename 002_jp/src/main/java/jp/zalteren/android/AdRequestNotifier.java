package jp.zalteren.android;

/**
 * What sends ad request events: the sender named in every AdRequestListener callback.
 */
public interface AdRequestNotifier {

    public void addRequestListener(AdRequestListener listener);

    public void removeRequestListener(AdRequestListener listener);

}
