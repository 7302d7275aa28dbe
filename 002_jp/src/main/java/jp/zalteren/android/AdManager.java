/*
 * Exposes SDK build details and conversion-tag sending as static calls, each forwarding to the
 * shared instance from AdManagerInternal.getInstance() and returning its result unchanged.
 */
package jp.zalteren.android;

import android.content.Context;

public class AdManager {

	/**
	 * Looked up on every call instead of cached in a field, so each method uses whatever instance
	 * getInstance returns at that moment.
	 */
	private static AdManagerInternal getAdManagerInternal() {
		return AdManagerInternal.getInstance();
	}
	
	public static String gitSha(){
		return getAdManagerInternal().gitSha();
	}

	public static String sdkBuild(){
		return getAdManagerInternal().sdkBuild();
	}
	
	public static String sdkBuildFor(){
		return getAdManagerInternal().sdkBuildFor();
	}
	
	public static String sdkDescription(){
		return getAdManagerInternal().sdkDescription();
	}
	
	public static String sdkFullVersion(){
		return getAdManagerInternal().sdkFullVersion();
	}
	
	public static String sdkVersion(){
		return getAdManagerInternal().sdkVersion();
	}
	
	public static void sendConversionTag(Context context, String publisherId){
		getAdManagerInternal().sendConversionTag(context, publisherId);
	}
	
	public static void sendConversionTagTest(Context context, String publisherId){
		getAdManagerInternal().sendConversionTagTest(context, publisherId);
	}
}
