/*
 * Ad manager that reports GREE in its byline and description and creates GreeAdConnection
 * instances.
 */
package jp.zalteren.android;

public class GreeAdManager extends AdManagerInternal {

	@Override
	public String byline() {
		return("Ads by GREE");
	}

	@Override
	public String sdkDescription() {
		return("GREE Ad SDK");
	}

	@Override
	AdNetworkConnection createConnection() {
		return(new GreeAdConnection());
	}

}
