package jp.zalteren.android;

/**
 * Version information of the SDK build.
 */
public class SDKVersion {
    /**
     * Shorthand version identifier of the SDK.
     */
    public final static String VERSION = "1.5.10";

    /**
     * Git commit SHA of the build time.
     */
    public final static String GIT_SHA = "940cf48";

    /**
     * Version name of the build time.
     */
    public final static String VCS_VERSION = "v1.5.9-2-g940cf48";

    /**
     * Build number of the SDK.
     */
    public final static String BUILDNUMBER = "2184";

    /**
     * Build date of the SDK.
     */
    public final static String BUILDDATE = "2014-09-12 18:27:55";

    /**
     * SDK build targeting platform.
     */
    public final static String BUILD_FOR = "android";

}
