/*
 * Plays a short session by hand: launch, New game, a two-second tilt, Back and Yes. After each
 * step it prints a text picture of the scene, the camera centre and the state of the ads. describe
 * walks the scene's entity tree, and show adds the Android views around it. GameJobsTest's tilt
 * and backKey helpers supply the input.
 */
package jp.gr.java_conf.wokokoro.lahinote;

import android.view.View;
import android.view.ViewGroup;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.tmx.TMXLayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric, its host here, with the ad server stand-in, plays a little as
 * a player would and prints what the screen holds after each step. Not part of the test suite: run
 * it with mvn -pl 002_jp -am test -Dtest=PlayGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame extends GameTestSupport {

    /**
     * Walks the children in order. Buttons and unknown entities are described recursively inside
     * brackets or parentheses, while texts, animated sprites and tile map layers get one-line
     * forms.
     */
    static String describe(IEntity entity) {
        StringBuilder screen = new StringBuilder();
        for (int i = 0; i < entity.getChildCount(); i++) {
            IEntity child = entity.getChildByIndex(i);
            if (child instanceof Text) screen.append(" text \"").append(((Text) child).getText()).append('"');
            else if (child instanceof ButtonSprite) screen.append(" button[").append(describe(child).trim()).append(']');
            else if (child instanceof AnimatedSprite) screen.append(" player at (").append(child.getX()).append(", ").append(child.getY()).append(')');
            else if (child instanceof TMXLayer) screen.append(" map ").append(((TMXLayer) child).getTileColumns()).append('x').append(((TMXLayer) child).getTileRows());
            else screen.append(' ').append(child.getClass().getSimpleName()).append(" (").append(describe(child).trim()).append(')');
        }
        return screen.toString();
    }

    /**
     * Counts how many of the four icon ad views hold a child.
     */
    static void show(String step, MainActivity activity) {
        View bar = activity.findViewById(R.id.linearLayout);
        int icons = 0;
        for (int id : new int[] {R.id.iconAdView1, R.id.iconAdView2, R.id.iconAdView3, R.id.iconAdView4}) {
            if (((ViewGroup) activity.findViewById(id)).getChildCount() > 0) icons++;
        }
        System.out.println("== " + step);
        System.out.println("scene " + (activity.mainScene.currentScene == MainScene.TITLE ? "title" : "stage") + ":" + describe(activity.mainScene));
        System.out.println("view centred at (" + MainActivity.camera.getCenterX() + ", " + MainActivity.camera.getCenterY() + ")");
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.zalterenBannerView);
        // The banner's first child is its aspect-preserving layout, and that layout's first child
        // is the web ad view. An ad is showing when the web ad view has children. The banner is
        // null once it has been removed, as happens after the switch to AdMob.
        boolean bannerAd = banner != null && ((ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getChildCount() > 0;
        System.out.println("ad bar " + (bar.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", ad SDK banner "
                + (banner == null ? "removed" : bannerAd ? "showing an ad" : "without an ad") + ", AdMob banner "
                + (activity.findViewById(R.id.adMobBannerView).getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", icon ads " + icons + " of 4");
    }

    @Test
    public void play() throws Exception {
        MainActivity activity = launch().get();
        // Waits until the last icon ad view fills, so the first print shows the loaded ads.
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.iconAdView4)).getChildCount() > 0);
        show("started", activity);
        tap(activity.mainScene, MainScene.TAG_NEW_GAME);
        show("tapped New game", activity);
        // The tilt is set back to 0 after the 2000 ms run, so the player stands still for the
        // printed state.
        GameJobsTest.tilt(activity, 6f);
        frames(2000);
        GameJobsTest.tilt(activity, 0f);
        show("tilted right for two seconds", activity);
        GameJobsTest.backKey(activity, 0);
        show("pressed Back", activity);
        tap(activity.mainScene, MainScene.TAG_YES);
        show("answered Yes", activity);
    }
}
