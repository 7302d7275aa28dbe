package jp.gr.java_conf.wokokoro.lahinote;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.adserver.AdServer;

/** Runs the ad server stand-in that the manifest names, and drives the game as Android and a player would. */
public abstract class GameTestSupport {
    protected static AdServer adServer;

    @BeforeClass
    public static void startAdServer() throws Exception {
        adServer = new AdServer(18080, Paths.get("../stubs/adserver"));
        adServer.start();
    }

    @AfterClass
    public static void stopAdServer() {
        adServer.stop();
    }

    /** Launches the game as Android does, and lets its first frames run. */
    protected static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        frames(200);
        return controller;
    }

    /** Lets the main looper, and so the engine, run for that long. */
    protected static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits in real time (for the ad server and the SDK's threads) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The button of that tag on the scene (or in its children), or null. */
    protected static ButtonSprite button(IEntity entity, int tag) {
        for (int i = 0; i < entity.getChildCount(); i++) {
            IEntity child = entity.getChildByIndex(i);
            if (child instanceof ButtonSprite && child.getTag() == tag) return (ButtonSprite) child;
            ButtonSprite found = button(child, tag);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the button of that tag through the scene's touch handling, then runs the frames after. */
    protected static void tap(MainScene scene, int tag) {
        ButtonSprite button = button(scene, tag);
        float x = button.getSceneX() + 1, y = button.getSceneY() + 1;
        scene.onSceneTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_DOWN));
        scene.onSceneTouchEvent(TouchEvent.obtain(x, y, TouchEvent.ACTION_UP));
        frames(700);
    }
}
