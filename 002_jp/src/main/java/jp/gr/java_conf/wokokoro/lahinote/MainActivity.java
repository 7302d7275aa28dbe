/*
 * Hosts the game: it sets up a fixed-landscape AndEngine camera of 256x160, builds MainScene, and
 * on every engine update passes it the latest accelerometer reading through updateByActivity.
 * Alongside the game it runs an ad strip. A Zalteren banner shows until the AdMob banner reports
 * loaded, then AdMob's banner takes over, and a 3-second timer hides or shows the strip and
 * reloads icon ads. Interstitials come from AdMob when one is loaded, else from Zalteren, and
 * closing either returns MainScene to its title scene. The back key goes to MainScene first, and
 * holding it over 5 seconds quits without keeping suspend data.
 */
package jp.gr.java_conf.wokokoro.lahinote;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

import jp.zalteren.android.AdRequestNotifier;
import jp.zalteren.android.ZalterenIconAdSet;
import jp.zalteren.android.ZalterenIconView;
import jp.zalteren.android.ZalterenInterstitialAd;
import jp.zalteren.android.ZalterenView;
import jp.zalteren.android.InterstitialAdListener;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.controller.MultiTouch;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

public class MainActivity extends SimpleLayoutGameActivity implements SensorEventListener {
	static final int CAMERA_PADDING = 16;	// 60 [pixel DisplayMetrics.density = 3.75]
	static final int CAMERA_WIDTH = 256;
	static final int CAMERA_HEIGHT = 160;
	/**
	 * Created anew in onCreateEngineOptions.
	 */
	static Camera camera;
	private LinearLayout linearLayout;
	private ZalterenView zalterenView;
	/**
	 * Starts true and is set false only in visibleAdView, which also removes the Zalteren view
	 * from its layout, so it never goes back to true.
	 */
	private boolean isZalterenBanner = true;
	private ZalterenIconAdSet zalterenIconSet;
	private AdView adMobAdView;
	/**
	 * Set by the AdMob banner's onAdLoaded callback and read by visibleAdView on the UI thread to
	 * decide whether to swap banners.
	 */
	private boolean isLoadedAdMobBanner = false;
	private InterstitialAd adMobInterstitialAd;
	/**
	 * Null means no timer is running; startAdCheckTimer and stopAdCheckTimer keep at most one at a
	 * time.
	 */
	private Timer adCheckTimer;
	MainScene mainScene;
	SensorManager mSensorManager;
	/**
	 * Written by onSensorChanged under this object's lock and read by the engine update handler.
	 */
	private float velX;

	private boolean isPressBackKey = false;
	/**
	 * Kept from the first ACTION_DOWN of a press; repeated ACTION_DOWN events while the key is
	 * held leave it unchanged.
	 */
	private long pressBackKeyStartTime;
	/**
	 * Set only by a long back press, and stops onPause from writing suspend data.
	 */
	private boolean isForceQuit = false;

	@Override
	public EngineOptions onCreateEngineOptions() {
		camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// RatioResolutionPolicy keeps the 256:160 aspect ratio when scaling the camera to the
		// render surface.
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), camera);

		engineOptions.getAudioOptions().setNeedsSound(true);
		engineOptions.getAudioOptions().setNeedsMusic(true);
		engineOptions.getTouchOptions().setNeedsMultiTouch(true);

		// on some old android device multiTouch is not supported
		if (!MultiTouch.isSupported(this))
			Toast.makeText(this, R.string.toast1, Toast.LENGTH_LONG).show();
		return engineOptions;

	}

	@Override
	protected void onCreateResources() {
	}


	@Override
	protected Scene onCreateScene() {
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		final Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);

		getEngine().registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				// velX is event.values[1], the acceleration along the device's y axis.
				mainScene.updateByActivity(velX);
			}

			@Override
			public void reset() {
			}
		});

		mainScene = new MainScene(this);
		return mainScene;
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

		zalterenView = (ZalterenView) findViewById(R.id.zalterenBannerView);
        zalterenView.setPublisherID(getString(R.string.zalteren_banner_id));

        zalterenIconSet = new ZalterenIconAdSet(this, getString(R.string.zalteren_icon_id));
        setIconAdView();

		adMobAdView = (AdView)findViewById(R.id.adMobBannerView);
		adMobAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				isLoadedAdMobBanner = true;
				// If the banner finishes loading while the strip is hidden, it is paused right
				// away and resumed later by visibleAdView.
				if (adMobAdView.getVisibility() == View.GONE) {
					adMobAdView.pause();
				}
			}
		});
		// The AdMob banner starts hidden; the Zalteren banner is shown until the AdMob one loads.
		adMobAdView.setVisibility(View.GONE);
		final AdRequest adRequest = new AdRequest.Builder().build();
		adMobAdView.loadAd(adRequest);

		adMobInterstitialAd = new InterstitialAd(this);
		adMobInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
		adMobInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Returns to the title, preloads the next interstitial so showInterstitial can use
				// AdMob again, and resets the scene's adCount to 0.
				resumeFromInterstitial();
				requestNewInterstitial();
				mainScene.adCount = 0;
			}
		});
		// Preloads the first interstitial so one can be shown without waiting.
		requestNewInterstitial();

        // The first timer tick comes 3 seconds later and shows the strip, since it is hidden at
        // this point.
        startAdCheckTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adMobAdView != null) {
			adMobAdView.destroy();
		}
		// Stopping the timer ends the ticks that would otherwise keep touching views after
		// destroy.
		stopAdCheckTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The tilt is not read while the game is paused; onResume listens again.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		if (this.mainScene != null) {
			this.mainScene.pauseMusic();
			// A long back press has already deleted the suspend data, and this check keeps it from
			// being written again.
			if (!isForceQuit) {
				this.mainScene.makeSuspendData();
			}
			if (this.mainScene.currentScene == 0) {
				// When currentScene is 0, hides the strip and stops the timer; onResume restarts
				// the timer.
				goneAdView(true);
			}
		}
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		if (mSensorManager != null) {
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
		if (this.mainScene != null) {
			this.mainScene.resumeMusic();
			if (this.mainScene.currentScene == 0) {
				// The strip is GONE here when onPause hid it; startAdCheckTimer ignores the call
				// anyway if a timer already exists.
				if (linearLayout.getVisibility() == View.GONE) {
					startAdCheckTimer();
				}
			}
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.renderview;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Uses the same lock as the synchronized onResume.
		synchronized (this) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				velX = event.values[1];
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mainScene != null) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// The first ACTION_DOWN starts the hold clock; the repeats that arrive while
					// the key is held check it.
					if (!isPressBackKey) {
						isPressBackKey = true;
						pressBackKeyStartTime = System.currentTimeMillis();
					} else {
						checkHoldDown();
					}
					// If MainScene does not handle the key and currentScene is 0, the activity
					// finishes; ACTION_DOWN is always consumed, while ACTION_UP returns false.
					if (!mainScene.dispatchKeyEvent(event) && mainScene.currentScene == 0) {
						finish();
					}
					return true;
				}
				else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (isPressBackKey) {
						// One last check on release, so a hold of, say, 6000 ms still quits if no
						// repeat event came after 5000 ms.
						checkHoldDown();
						isPressBackKey = false;
					}
				}
			}
		}
		return false;
	}

    private void checkHoldDown() {
    	// Strictly greater: a press at t=0 checked at 5000 ms does not quit, but one checked at
    	// 5001 ms does.
    	if (System.currentTimeMillis() - pressBackKeyStartTime > 5000) {
			// 起動中のゲームの状態を保存しない
			isForceQuit = true;
			this.mainScene.deleteSuspendData();
			Toast.makeText(this, R.string.toast0, Toast.LENGTH_LONG).show();
			// 終了
			finish();
		}
	}

	/**
	 * View changes are posted to the UI thread because the ad timer calls this from its own
	 * thread; the timer itself is stopped at once on the caller's thread.
	 */
	public void goneAdView(final boolean stopTimer) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                linearLayout.setVisibility(View.GONE);
                if (isZalterenBanner) {
					zalterenView.setVisibility(View.GONE);
				}
				else {
					adMobAdView.pause();
					adMobAdView.setVisibility(View.GONE);
				}
			}
		});
		if (stopTimer)
    		stopAdCheckTimer();
	}

	/**
	 * On the first show after the AdMob banner has loaded, the Zalteren view is removed and
	 * AdMob's banner is used from then on; before that, the Zalteren banner is shown.
	 */
	public void visibleAdView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				linearLayout.setVisibility(View.VISIBLE);
				// リクエストし始めてから成功するまでadlantisBanner表示
				if (isZalterenBanner) {
					// AdMobBanner表示対応
					if (isLoadedAdMobBanner) {
						FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
						frameLayout.removeView(zalterenView);
						isZalterenBanner = false;
						adMobAdView.resume();
						adMobAdView.setVisibility(View.VISIBLE);
					}
					else
						zalterenView.setVisibility(View.VISIBLE);
				}
				else {
					adMobAdView.resume();
					adMobAdView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Restarts the timer if goneAdView stopped it.
		startAdCheckTimer();
	}

	private void startAdCheckTimer() {
		if (adCheckTimer == null) {
			adCheckTimer = new Timer();
			// Runs on the Timer thread every 3000 ms after a 3000 ms delay. A hidden strip is
			// shown on the next tick. A visible strip whose window position is not (0,0) is hidden
			// without stopping the timer, so it comes back one tick later.
			adCheckTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// アイコン広告の幅が0なら読み込み直す
					ZalterenIconView adView1 = (ZalterenIconView) findViewById(R.id.iconAdView1);
					// A width of 0 on the first icon view triggers a reload of all four icon
					// views.
					if (adView1.getWidth() == 0) {
						setIconAdView();
					}
					if (linearLayout.getVisibility() == View.VISIBLE) {
						int[] location = new int[2];
						linearLayout.getLocationInWindow(location);
						if (location[0] != 0 || location[1] != 0) {
							goneAdView(false);
						}
					}
					else
						visibleAdView();
				}
			}, 3000, 3000);
		}
	}

	private void stopAdCheckTimer() {
		if (adCheckTimer != null) {
			// A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
			// startAdCheckTimer builds a new one.
			adCheckTimer.cancel();
			adCheckTimer = null;
		}
	}

	public void setIconAdView() {
		ZalterenIconView adView1 = (ZalterenIconView) findViewById(R.id.iconAdView1);
		ZalterenIconView adView2 = (ZalterenIconView) findViewById(R.id.iconAdView2);
		ZalterenIconView adView3 = (ZalterenIconView) findViewById(R.id.iconAdView3);
		ZalterenIconView adView4 = (ZalterenIconView) findViewById(R.id.iconAdView4);
		zalterenIconSet.add(adView1);
		zalterenIconSet.add(adView2);
		zalterenIconSet.add(adView3);
		zalterenIconSet.add(adView4);
		// Adds all four icon views to the set and then loads them. It runs in onCreate and again
		// on each timer tick that finds the first icon with zero width.
		zalterenIconSet.load();
	}

	public void showInterstitial() {
		if (adMobInterstitialAd.isLoaded()) {
			adMobInterstitialAd.show();
		}
		else {
			// A new Zalteren interstitial is made on each call. Dismissing it goes to the title
			// and resets adCount to 0, while a failed load only goes to the title.
			InterstitialAdListener listener = new InterstitialAdListener() {
		    	@Override
				public void onDismissScreen(AdRequestNotifier adRequestNotifier) {
					resumeFromInterstitial();
					mainScene.adCount = 0;
				}

				@Override
				public void onFailedToReceiveAd(AdRequestNotifier adRequestNotifier) {
					resumeFromInterstitial();
				}

				@Override
				public void onPresentScreen(AdRequestNotifier adRequestNotifier) {
				}

				@Override
				public void onReceiveAd(AdRequestNotifier adRequestNotifier) {
				}

				@Override
				public void onTouchAd(AdRequestNotifier adRequestNotifier) {
				}
			};

			ZalterenInterstitialAd ad = new ZalterenInterstitialAd(this, getString(R.string.zalteren_interstitial_id));
			ad.addRequestListener(listener);
			ad.show();
		}
	}

	private void requestNewInterstitial() {
		// Posted to the UI thread, so callers on any thread can use it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AdRequest adRequest = new AdRequest.Builder().build();
				adMobInterstitialAd.loadAd(adRequest);
			}
		});
	}

	private void resumeFromInterstitial() {
		// Every way out of an interstitial, whether closed, dismissed or failed, ends on the title
		// scene.
		this.mainScene.setTitleScene();
	}

}
