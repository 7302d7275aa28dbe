/*
 * Lets Unity place icon ads at chosen points over the activity. initialize builds the icon ad set
 * and a full-screen RelativeLayout overlay, and add and remove then put icon views into or take
 * them out of the set, the overlay and a map keyed by the point. load asks the set to fetch ads,
 * and the listener sends the results to the Unity object named at initialize. Every method posts
 * its work to the main looper in call order, so initialize must come first because the later posts
 * use iconSet and layout.
 */
package jp.zalteren.android.unity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import jp.zalteren.android.AdRequestNotifier;
import jp.zalteren.android.ZalterenIconAdSet;
import jp.zalteren.android.ZalterenIconView;
import jp.zalteren.android.IconAdListener;

public class IconUnityBridge {

	/**
	 * Name of the Unity GameObject that gets UnitySendMessage calls; while it is null the listener
	 * sends nothing.
	 */
	private static String _callbackName;
	

	private static Handler _handler = new Handler(Looper.getMainLooper());

	private static ZalterenIconAdSet iconSet;
	private static RelativeLayout layout;
	// icon views keyed by the string form of their position
	private static HashMap<String, ZalterenIconView> icons = new HashMap<String, ZalterenIconView>();

	private static IconAdListener _listener = new IconAdListener() {

		@Override
		public void onFailedToReceiveAd(AdRequestNotifier notifier) {
			if (_callbackName != null) {
				UnityPlayer.UnitySendMessage(_callbackName, "iconAdRequestFailed", "");
			}
		}

		@Override
		public void onReceiveAd(AdRequestNotifier notifier) {
			if (_callbackName != null) {
				UnityPlayer.UnitySendMessage(_callbackName, "iconAdRequestComplete", "");
			}
		}
		
		// This overload with a count sends nothing to Unity; only the one-argument onReceiveAd
		// reports completion.
		@Override
		public void onReceiveAd(AdRequestNotifier notifier, int count) {
		
		}

		@Override
		public void onTouchAd(AdRequestNotifier notifier) {
 			if (_callbackName != null) {
			}
		}
	};

	public static void add(final Activity activity, final float x, final float y, final boolean showText, final int r, final int g, final int b) {
		
		// The point's string form is the map key, so calls with the same x and y find the same
		// icon view.
		final PointF position = new PointF(x, y);
		
		_handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("IconUnityBridge", "add icon start");
				
				// A second add at the same point does nothing, even if showText or the color
				// differ.
				if (icons.containsKey(position.toString()) == false) {
				
					ZalterenIconView iconView = new ZalterenIconView(activity);
					iconView.setTextColor(Color.rgb(r, g, b));
					iconSet.add(iconView);
		
					icons.put(position.toString(), iconView);
					// The height depends on showText, so an icon with a text label gets the taller
					// height.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( 
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							showText ? ZalterenIconView.getTextIconHeight(activity) : ZalterenIconView.getIconHeight(activity)
					);
					float density = activity.getResources().getDisplayMetrics().density;
					
					// Coordinates are treated as density-independent units, so for example x 10
					// and y 20 at density 2.0 give margins of 20 and 40 pixels.
					layoutParams.leftMargin = (int)(x * density);  
					layoutParams.topMargin = (int)(y * density);
					layoutParams.alignWithParent = true;
					
					iconView.setLayoutParams(layoutParams);
					layout.addView(iconView);
				}
			}
		});
	}
	
	public static void initialize(final Activity activity, String publisherId,
			String callbackName) {
		// Stored on the caller's thread before the post, so callbacks can be sent as soon as the
		// set starts reporting.
		_callbackName = callbackName;

		_handler.post(new Runnable() {

			@Override
			public void run() {
				iconSet = new ZalterenIconAdSet(activity, publisherId);
				iconSet.addRequestListener(_listener);

				layout = new RelativeLayout(activity);
				// The overlay fills both dimensions, so icon margins are measured from its
				// top-left corner.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);

				activity.addContentView(layout, layoutParams);

			}
		});

	}
	
	public static void load(final Activity activity) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				iconSet.load();
			}
		});
	}
	
	public static void remove(final Activity activity, final float x, final float y) {
		
		final PointF position = new PointF(x, y);
		
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// An unknown point does nothing; a known one leaves the set, the map and the
				// overlay, so a later add at that point builds a new view.
				if (icons.containsKey(position.toString())) {
					ZalterenIconView iconView = icons.get(position.toString()); 
					iconSet.remove(iconView);
					icons.remove(position.toString());
					layout.removeView(iconView);
				}
			}
		});
	}
	
	public static void setTextColor(final Activity activity, final float x, final float y, final int r, final int g, final int b) {
		final PointF position = new PointF(x, y);
		
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (icons.containsKey(position.toString())) {
					ZalterenIconView iconView = icons.get(position.toString());
					if (iconView != null) {
						iconView.setTextColor(Color.rgb(r, g, b));
					}
				}
			}
		});
	}
	
	public static void setViewVisibility(final int visibility) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// Only icons still in the map change visibility; removed icons have already left
				// the overlay.
				Iterator<ZalterenIconView> i = icons.values().iterator();
				while(i.hasNext()) {
					ZalterenIconView iconView = (ZalterenIconView)i.next();
					iconView.setVisibility(visibility);
				}
			}
		});
	
	}
}
