package jp.zalteren.android;

public interface ZalterenTargetingAPI {
    
    /**
     * Gets this view's targeting parameters
     * 
     * @return This view's targetingParams.
     */
    public ZalterenTargetingParameters getTargetingParams();
    
    /**
     * Sets targeting parameters for this view.
     */
    public void setTargetingParams(ZalterenTargetingParameters params);

}
