/*
 * Forwards an interstitial ad to Unity. initialize creates the ad and attaches a listener that
 * turns four of its events into UnitySendMessage calls with an empty message, while touches send
 * nothing. Unlike the other bridges, no method here posts to a Handler, so each call runs on the
 * caller's thread. initialize must run before show or cancel, since both use the static
 * interstitialAd that it sets.
 */
package jp.zalteren.android.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.zalteren.android.AdRequestNotifier;
import jp.zalteren.android.ZalterenInterstitialAd;
import jp.zalteren.android.InterstitialAdListener;

public class InterstitialUnityBridge {
	
	/**
	 * Name of the Unity GameObject that gets the event messages; while it is null, no events reach
	 * Unity.
	 */
	private static String _callbackName;
	
	private static ZalterenInterstitialAd interstitialAd;
	
	private static InterstitialAdListener _listener = new InterstitialAdListener() {

		@Override
		public void onDismissScreen(AdRequestNotifier notifier) {
			if (_callbackName != null) {
				UnityPlayer.UnitySendMessage(_callbackName, "interstitialAdWasDismissed", "");
			}
		}
		
		@Override
		public void onFailedToReceiveAd(AdRequestNotifier notifier) {
			if (_callbackName != null) {
				UnityPlayer.UnitySendMessage(_callbackName, "interstitialAdRequestFailed", "");
			}
		}
		
		@Override
		public void onPresentScreen(AdRequestNotifier notifier) {
			if (_callbackName != null) {
				UnityPlayer.UnitySendMessage(_callbackName, "interstitialAdWillBePresented", "");
			}
		}
		
		@Override
		public void onReceiveAd(AdRequestNotifier notifier) {
			if (_callbackName != null) {
				UnityPlayer.UnitySendMessage(_callbackName, "interstitialAdRequestComplete", "");
			}
		}
		
		@Override
		public void onTouchAd(AdRequestNotifier notifier) {
			if (_callbackName != null) {
			}
		}
	};
	
	public static void cancel() {
		interstitialAd.cancel();
	}
	
	/**
	 * Each call creates a new ad and replaces the static one, which is the only ad that show and
	 * cancel act on.
	 */
	public static void initialize(final Activity activity, String publisherId, String callbackName) {
		_callbackName = callbackName;
		
		interstitialAd = new ZalterenInterstitialAd(activity, publisherId);
		interstitialAd.addRequestListener(_listener);
	}
	
	public static void show() {
		interstitialAd.show();
	}


}
