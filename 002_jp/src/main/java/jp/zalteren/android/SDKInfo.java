package jp.zalteren.android;

/**
 * This class is responsible to output version information.
 */
public class SDKInfo {

    /**
     * Generates output version information from {@link SDKVersion} class and outputs the result
     * to STDOUT.
     */
    public static void main(String[] args) {
        // Prints the target, version and build date from the SDKVersion constants, one per line.
        System.out.println("Built-For: " + SDKVersion.BUILD_FOR);
        System.out.println("Version : " + SDKVersion.VERSION);
        System.out.println("Built-Date: " + SDKVersion.BUILDDATE);
    }

}
