/*
 * Lets Unity show one banner ad view over the current activity. Every public method posts its work
 * to the main looper, and posts run in the order made, so Unity should call createZalterenView,
 * then setPublisherID, then load. load wraps the view in a full-screen LinearLayout overlay, and
 * the stored gravity decides where the banner sits inside it. setPosition and setViewVisibility
 * then act on that one shared view.
 */
package jp.zalteren.android.unity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import jp.zalteren.android.ZalterenView;
import jp.zalteren.android.utils.ZalterenUtils;

public class AdviewUnityBridge {
	
	class AdPosition {
		static final int TOP = 0;
		static final int BOTTOM = 1;
	}

	/**
	 * The single banner shared by every method; it is null until the post from createZalterenView
	 * has run on the main thread.
	 */
	private static ZalterenView _adView;

	private static Handler _handler = new Handler(Looper.getMainLooper());
	// default gravity bottom
	private static int _gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		
	private static void _addAdView(Activity activity, ZalterenView adView) {

		// The overlay fills the whole content area, so the gravity set on it can move the banner
		// to the top or bottom edge.
		LinearLayout layout = new LinearLayout(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		activity.addContentView(layout, layoutParams);

		// The banner fills the overlay's width and takes the height that adHeightPixels returns
		// for this activity.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, ZalterenUtils
						.adHeightPixels(activity));
		
		layout.addView(adView, params2);
		
		// Applies the gravity chosen by any earlier setPosition call, which could not take effect
		// while the view had no parent.
		_setPosition(_gravity);
	}

	
	private static void _setPosition(int gravity) {
		// The parent is the overlay only after load has added the view; before that the gravity
		// stays stored in _gravity and is applied later by _addAdView.
		LinearLayout layout = (LinearLayout) _adView.getParent();
		if (layout == null) {
			Log.d("ZalterenUnityBridge", "layout is null, can not set position");
			return;
		}
		
		layout.setGravity(gravity);

	}

	public static void createZalterenView(final Activity activity) {

		_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("ZalterenUnityBridge", "called from unity");
				_adView = new ZalterenView(activity);
			}
		});
	}

	public static void load(final Activity activity) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("ZalterenUnityBridge", "load");

				// After the first load the view has a parent, so later calls neither add a second
				// overlay nor change visibility.
				if (_adView.getParent() == null) {
					_addAdView(activity, _adView);
					_adView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public static void setPosition(int position) {
		// For example, 0 gives TOP|CENTER_HORIZONTAL; any other value such as 5 keeps the previous
		// gravity, which is still reapplied below.
		switch (position) {
		case AdPosition.TOP:
			// _gravity is written on the caller's thread at once, while the post that applies it
			// to the layout runs later on the main thread.
			_gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case AdPosition.BOTTOM:
			_gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		default:
			break;
		}

		 _handler.post(new Runnable() {
		 @Override
		 public void run() {
		 _setPosition(_gravity);
		 }
		 });
		
	}

	public static void setPublisherID(final String publisherID) {

		_handler.post(new Runnable() {
			@Override
			public void run() {

				Log.d("ZalterenUnityBridge", "publisherid: " + publisherID);
				if (_adView == null) {
					Log.d("ZalterenUnityBridge", "adView is null");
					return;
				}
				_adView.setPublisherID(publisherID);
			}
		});

	}
	
	public static void setViewVisibility(final int visibility) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("ZalterenUnityBridge", "load");
				_adView.setVisibility(visibility);
			}
		});
	}

}
