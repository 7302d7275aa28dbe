/*
 * Runs the game's main activity under Robolectric against the local ad server and checks start-up,
 * tilt movement, Back key handling, pause and resume, the ad bar and stage clearing with its
 * interstitial. The static helpers fake accelerometer and Back key events, and reach the private
 * player by reflection. The tests chain them with launch, tap, frames and waitFor, so each test
 * starts from a launched activity whose first frames have run. Game time passes through frames. Ad
 * and SDK threads are awaited in real time with waitFor or Thread.sleep.
 */
package jp.gr.java_conf.wokokoro.lahinote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import jp.zalteren.android.ZalterenInterstitialAdActivity;

import org.andengine.audio.music.Music;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs G1-G6 through MainActivity as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends GameTestSupport {

    /**
     * Only the y value is set. The tests use positive values to move the player and 0 or -0.2 to
     * hold it in place.
     */
    static void tilt(MainActivity activity, float y) {
        activity.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0, y, 0}).build());
    }

    /**
     * Down and event times are both zero, so the held-key test sleeps in real time between repeats
     * instead of spacing event times.
     */
    static void backKey(MainActivity activity, int repeat) {
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
    }

    static Music music(MainActivity activity) {
        return activity.getMusicManager().getMusics().get(0);
    }

    /**
     * Saved data from earlier tests is deleted before New game is tapped, so a leftover save
     * cannot affect the new game.
     */
    static MainActivity newGame() {
        MainActivity activity = launch().get();
        activity.mainScene.deleteSuspendData();
        tap(activity.mainScene, MainScene.TAG_NEW_GAME);
        return activity;
    }

    @Test
    public void g1_startShowsTheTitleTheAdBarAndLoadsTheAds() throws Exception {
        // The counts are read before launch, so only this launch's requests are measured: exactly
        // one more icon request and one more banner request.
        int icons = adServer.count("request icon"), banners = adServer.count("request banner");
        MainActivity activity = launch().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(256, MainActivity.camera.getWidth(), 0);
        // Under Robolectric the device reports no multi-touch, so the start-up toast is expected.
        assertEquals("This device has no multi-touch.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainScene.TITLE, activity.mainScene.currentScene);
        assertNotNull(button(activity.mainScene, MainScene.TAG_NEW_GAME));
        assertTrue(music(activity).isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout).getVisibility());
        // At start the AdMob banner is hidden. g5 expects it to be shown once the switch has
        // happened.
        assertEquals(View.GONE, activity.findViewById(R.id.adMobBannerView).getVisibility());
        ViewGroup icon = (ViewGroup) activity.findViewById(R.id.iconAdView4);
        // waitFor gives up silently after 100 tries of 50 ms, so the assertions below still decide
        // the result.
        waitFor(() -> icon.getChildCount() > 0);
        assertEquals(icons + 1, adServer.count("request icon"));
        assertEquals(banners + 1, adServer.count("request banner"));
        assertTrue(icon.getChildCount() > 0);
    }

    @Test
    public void g2_tiltMovesThePlayerEveryFrame() {
        MainActivity activity = newGame();
        assertEquals(MainScene.STAGE, activity.mainScene.currentScene);
        // Tilt 5 for 160 ms is expected to put currentX at 200 (10 × 20) and the sprite's x at 20.
        // Tilt -0.2 for another 160 ms must leave currentX at 200.
        tilt(activity, 5f);
        frames(160);
        int x = activity.mainScene.getChildCount();
        assertTrue(x > 0);
        Character player = playerOf(activity);
        assertEquals(10 * 20, player.currentX);
        assertEquals(20f, player.animatedSprite.getX(), 0);
        tilt(activity, -0.2f);
        frames(160);
        assertEquals(200, player.currentX);
    }

    /**
     * Lookup or access failures become an AssertionError, so a renamed field fails the test
     * instead of raising a checked exception.
     */
    static Character playerOf(MainActivity activity) {
        try {
            java.lang.reflect.Field field = MainScene.class.getDeclaredField("player");
            field.setAccessible(true);
            return (Character) field.get(activity.mainScene);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void g3_backKeyFinishesOnTheTitleAndAsksOnAStage() {
        // On the title, Back finishes the activity at once.
        MainActivity title = launch().get();
        backKey(title, 0);
        assertTrue(title.isFinishing());

        // On a stage, Back adds one child, the confirm dialog, and does not finish. No removes the
        // dialog. Yes goes back to the title, where Continue now exists because the place was
        // kept.
        MainActivity activity = newGame();
        int children = activity.mainScene.getChildCount();
        backKey(activity, 0);
        assertFalse(activity.isFinishing());
        assertEquals(children + 1, activity.mainScene.getChildCount());
        tap(activity.mainScene, MainScene.TAG_NO);
        assertEquals(children, activity.mainScene.getChildCount());
        backKey(activity, 0);
        tap(activity.mainScene, MainScene.TAG_YES);
        assertEquals(MainScene.TITLE, activity.mainScene.currentScene);
        assertNotNull(button(activity.mainScene, MainScene.TAG_CONTINUE));
    }

    @Test
    public void g3_backHeldOverFiveSecondsQuitsWithoutSuspendData() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        tap(activity.mainScene, MainScene.TAG_NEW_GAME);
        // Repeats 0 and 1 arrive quickly and do not quit. After 5100 ms of real time, repeat 2
        // finishes the activity with the toast, and the pause that follows must not write any
        // suspend data.
        backKey(activity, 0);
        backKey(activity, 1);
        assertFalse(activity.isFinishing());
        Thread.sleep(5100);
        backKey(activity, 2);
        assertTrue(activity.isFinishing());
        assertEquals("The game was closed without saving.", ShadowToast.getTextOfLatestToast());
        controller.pause();
        assertFalse(activity.mainScene.hasSuspendData());
    }

    @Test
    public void g4_pauseKeepsThePlaceAndResumeContinuesIt() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        tap(activity.mainScene, MainScene.TAG_NEW_GAME);
        // The tilt is set back to 0 before pausing, so the player stays at currentX 200 through
        // pause, resume and Continue.
        tilt(activity, 5f);
        frames(160);
        tilt(activity, 0f);
        // Pausing must stop the music and unregister the activity as a sensor listener, and
        // resuming must restore both.
        controller.pause();
        assertFalse(music(activity).isPlaying());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensors).hasListener(activity));
        controller.resume();
        assertTrue(music(activity).isPlaying());
        assertTrue(shadowOf(sensors).hasListener(activity));
        backKey(activity, 0);
        tap(activity.mainScene, MainScene.TAG_YES);
        tap(activity.mainScene, MainScene.TAG_CONTINUE);
        assertEquals(MainScene.STAGE, activity.mainScene.currentScene);
        assertEquals(200, playerOf(activity).currentX);

        // Pausing while on a stage keeps the place as suspend data.
        controller.pause();
        assertTrue(activity.mainScene.hasSuspendData());
    }

    @Test
    public void g5_adBarIsHiddenOnPauseAndSwitchesToTheLoadedAdMobBanner() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        View bar = activity.findViewById(R.id.linearLayout);
        View zalteren = activity.findViewById(R.id.zalterenBannerView);
        // Pausing hides the bar and resuming shows it again. After 3300 ms of real time the SDK
        // banner must be detached from its parent and the AdMob banner shown.
        controller.pause();
        assertEquals(View.GONE, bar.getVisibility());
        controller.resume();
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        Thread.sleep(3300);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNull(zalteren.getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adMobBannerView).getVisibility());
    }

    @Test
    public void g6_stagesClearedLeadToTheInterstitialThenTheTitleWithNoSuspendData() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        activity.mainScene.deleteSuspendData();
        tap(activity.mainScene, MainScene.TAG_NEW_GAME);
        // adCount starts one below STAGES_PER_AD, so the next cleared stage reaches the ad. The
        // loop feeds tilt 9 directly for at most 1000 updates until that happens.
        activity.mainScene.adCount = MainScene.STAGES_PER_AD - 1;
        for (int frame = 0; frame < 1000 && activity.mainScene.adCount < MainScene.STAGES_PER_AD; frame++) {
            activity.mainScene.updateByActivity(9f);
        }
        controller.pause();     // as the interstitial opens over the game
        // No suspend data may be written while the interstitial covers a stage that has been
        // cleared.
        assertFalse(activity.mainScene.hasSuspendData());
        controller.resume();
        // After 700 ms the game is on the title with adCount reset to 0 and no Continue button, so
        // the run ended without being kept.
        frames(700);
        assertEquals(MainScene.TITLE, activity.mainScene.currentScene);
        assertEquals(0, activity.mainScene.adCount);
        assertNull(button(activity.mainScene, MainScene.TAG_CONTINUE));
    }

    @Test
    public void g6_interstitialFallsBackToTheSdksWhenAdMobHasNoneLoaded() throws Exception {
        MainActivity activity = newGame();
        // Two calls with no AdMob interstitial loaded must start the ad SDK's interstitial
        // activity. waitFor polls until a started activity is recorded.
        activity.showInterstitial();
        activity.showInterstitial();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZalterenInterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        frames(700);
        tap(activity.mainScene, MainScene.TAG_NEW_GAME);
        // Before the interstitial is built, paused and stopped, a new game is started with adCount
        // 2. Closing the interstitial must then lead to the title with adCount 0.
        activity.mainScene.adCount = 2;
        Robolectric.buildActivity(ZalterenInterstitialAdActivity.class, intent).setup().pause().stop();
        frames(700);
        assertEquals(MainScene.TITLE, activity.mainScene.currentScene);
        assertEquals(0, activity.mainScene.adCount);
    }

    @Test
    public void g6_aClearedStageGoesOnToTheNextUntilTheAdWithThePlayerInViewOnTheGround() {
        MainActivity activity = newGame();
        // Tilt 9 drives the player through 30 steps of 100 ms each.
        tilt(activity, 9f);
        AnimatedSprite last = null;
        int stages = 0;
        for (int step = 0; step < 30; step++) {
            AnimatedSprite sprite = playerOf(activity).animatedSprite;
            Camera view = MainActivity.camera;
            // A new sprite object marks a new stage. Its name is the last Text child and must be
            // numbered by the stage count.
            if (sprite != null && sprite != last) {   // a stage starts: its name shows in the view
                last = sprite;
                stages++;
                Text name = null;
                for (int i = 0; i < activity.mainScene.getChildCount(); i++) {
                    if (activity.mainScene.getChildByIndex(i) instanceof Text) name = (Text) activity.mainScene.getChildByIndex(i);
                }
                assertEquals("Hajimari Hill - " + stages, name.getText().toString());
                // An offset of at most (view width − text width) / 2 between the text's centre and
                // the view's centre means the whole text lies inside the view; the same check is
                // made vertically.
                assertTrue(Math.abs(name.getX() + name.getWidth() / 2 - view.getCenterX()) <= (view.getWidth() - name.getWidth()) / 2);
                assertTrue(Math.abs(name.getY() + name.getHeight() / 2 - view.getCenterY()) <= (view.getHeight() - name.getHeight()) / 2);
            }
            frames(100);
            sprite = playerOf(activity).animatedSprite;
            // The sprite is null while the next stage is being built, and the checks are skipped
            // then.
            if (sprite == null) continue;   // the next stage is being built
            // The 8 is half of the sprite's 16-pixel size, so the whole sprite must be in view.
            // Its bottom edge (y + 16) must equal 192 (12 × 16).
            assertTrue(Math.abs(sprite.getX() + 8 - view.getCenterX()) <= view.getWidth() / 2 - 8);
            assertTrue(Math.abs(sprite.getY() + 8 - view.getCenterY()) <= view.getHeight() / 2 - 8);
            assertEquals(12 * 16, sprite.getY() + 16, 0);
        }
        tilt(activity, 0f);
        frames(700);
        // Two stages are seen. Play then stays on a stage with adCount 1, below the ad threshold.
        assertEquals(2, stages);
        assertEquals(MainScene.STAGE, activity.mainScene.currentScene);
        assertEquals(1, activity.mainScene.adCount);
    }
}
