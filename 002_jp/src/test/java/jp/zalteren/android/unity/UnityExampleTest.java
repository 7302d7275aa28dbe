/*
 * Plays a Unity script's calls through the static banner, icon and interstitial bridges, in order,
 * on a Robolectric activity. It then finds the created views by walking the window's decor view
 * and checks their placement, color, visibility and count. Messages the bridges send to Unity
 * objects are read back from UnityPlayer.sentMessages.
 */
package jp.zalteren.android.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import jp.gr.java_conf.wokokoro.lahinote.GameTestSupport;
import jp.zalteren.android.ZalterenIconView;
import jp.zalteren.android.ZalterenInterstitialAdActivity;
import jp.zalteren.android.ZalterenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example of Unity's part (job Z9): the bridge calls a Unity script makes, in its order, with
 * the Unity player stand-in of stubs/ keeping what reaches UnitySendMessage. Run it alone with
 * mvn -pl 002_jp -am test -Dtest=UnityExampleTest -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleTest extends GameTestSupport {

    /**
     * Depth-first, parent before children, so views come back in layout order and icons.get(0) is
     * the first icon added; the same list is filled and returned.
     */
    static <T extends View> ArrayList<T> views(View root, Class<T> type, ArrayList<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    static boolean sent(String gameObject, String method) {
        // Locks on the same list UnitySendMessage locks on, since messages can be added while this
        // loop reads.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                if (message[0].equals(gameObject) && message[1].equals(method)) return true;
            }
        }
        return false;
    }

    @Test
    public void aUnityScriptShowsABannerIconsAndAnInterstitial() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View window = activity.getWindow().getDecorView();

        // Start(): the banner at the top, two icons, an interstitial
        AdviewUnityBridge.createZalterenView(activity);
        AdviewUnityBridge.setPublisherID("unity-banner");
        AdviewUnityBridge.setPosition(0);
        AdviewUnityBridge.load(activity);
        IconUnityBridge.initialize(activity, "unity-icon", "IconAds");
        IconUnityBridge.add(activity, 10f, 60f, true, 255, 255, 255);
        IconUnityBridge.add(activity, 80f, 60f, false, 0, 0, 0);
        // The color targets the icon at the same position as the first add; red 255, 0, 0 is
        // checked below as 0xFF0000 once alpha is masked off.
        IconUnityBridge.setTextColor(activity, 10f, 60f, 255, 0, 0);
        IconUnityBridge.load(activity);
        InterstitialUnityBridge.initialize(activity, "unity-interstitial", "InterstitialAds");
        InterstitialUnityBridge.show();
        waitFor(() -> sent("IconAds", "iconAdRequestComplete") && shadowOf(activity).peekNextStartedActivity() != null);
        // Building, pausing and stopping the interstitial activity makes it report presented and
        // dismissed.
        Robolectric.buildActivity(ZalterenInterstitialAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().pause().stop();

        ZalterenView banner = views(window, ZalterenView.class, new ArrayList<ZalterenView>()).get(0);
        // Position 0 puts the banner in a LinearLayout with top, center-horizontal gravity.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((LinearLayout) banner.getParent()).getGravity());
        ArrayList<ZalterenIconView> icons = views(window, ZalterenIconView.class, new ArrayList<ZalterenIconView>());
        assertEquals(2, icons.size());
        assertEquals(0xFF0000, icons.get(0).getTextColor() & 0xFFFFFF);

        // OnDisable(): hide them, drop an icon, cancel the interstitial
        AdviewUnityBridge.setViewVisibility(View.GONE);
        IconUnityBridge.setViewVisibility(View.GONE);
        // The icon is removed by the same coordinates it was added at, leaving one of the two.
        IconUnityBridge.remove(activity, 80f, 60f);
        InterstitialUnityBridge.cancel();
        frames(10);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, icons.get(0).getVisibility());
        assertEquals(1, views(window, ZalterenIconView.class, new ArrayList<ZalterenIconView>()).size());

        // Prints each message as a UnitySendMessage call, for reading in the test output.
        for (String[] message : UnityPlayer.sentMessages) {
            System.out.println("UnitySendMessage(\"" + message[0] + "\", \"" + message[1] + "\", \"" + message[2] + "\")");
        }
        assertTrue(sent("InterstitialAds", "interstitialAdRequestComplete"));
        assertTrue(sent("InterstitialAds", "interstitialAdWillBePresented"));
        assertTrue(sent("InterstitialAds", "interstitialAdWasDismissed"));
    }
}
