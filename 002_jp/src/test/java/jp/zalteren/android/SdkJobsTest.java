/*
 * Tests drive the SDK's banner, icon set, interstitial, click and opt-out handling, version
 * facade, advertising ID and version printer under Robolectric. They check results through
 * listener events, the web views' loaded data, started intents and the per-key hit counts kept by
 * the inherited adServer. Recorder stores each callback as a label, paired with its sender by
 * index. Two pieces of state outlive a test and are put back: adServer, which one test stops and
 * rebuilds on port 18080, and the static interstitial timeout, which one test sets to 1 and
 * returns to 10.
 */
package jp.zalteren.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import jp.gr.java_conf.wokokoro.lahinote.GameTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.adserver.AdServer;

/** Jobs Z1-Z8 through the SDK's public calls, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends GameTestSupport {

    /** Records who sent what. */
    static class Recorder implements IconAdListener, InterstitialAdListener {
        /**
         * events and senders are filled in step by add, so index n of one pairs with index n of
         * the other; tests read senders.get(n) to learn who sent the nth event.
         */
        final ArrayList<String> events = new ArrayList<String>();
        final ArrayList<AdRequestNotifier> senders = new ArrayList<AdRequestNotifier>();

        void add(String event, AdRequestNotifier sender) { events.add(event); senders.add(sender); }
        public void onFailedToReceiveAd(AdRequestNotifier sender) { add("failed", sender); }
        public void onReceiveAd(AdRequestNotifier sender) { add("received", sender); }
        public void onTouchAd(AdRequestNotifier sender) { add("touched", sender); }
        /**
         * The overload that gets a count labels its event with it, so five icons give "icons 5",
         * as z2 expects.
         */
        public void onReceiveAd(AdRequestNotifier sender, int count) { add("icons " + count, sender); }
        public void onDismissScreen(AdRequestNotifier sender) { add("dismissed", sender); }
        public void onPresentScreen(AdRequestNotifier sender) { add("presented", sender); }
    }

    /**
     * setup() takes the activity through create, start and resume, so views added to it are
     * attached to a live window.
     */
    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The listener is added before setPublisherID so the first callback is not missed; the helper
     * returns only after a first event is recorded, letting callers read events.get(0) directly.
     */
    static ZalterenView banner(Activity activity, Recorder recorder) throws Exception {
        ZalterenView banner = new ZalterenView(activity);
        activity.setContentView(banner);
        banner.addRequestListener(recorder);
        banner.setPublisherID("pub");
        waitFor(() -> !recorder.events.isEmpty());
        return banner;
    }

    static ZalterenWebAdView webAdView(ZalterenView banner) {
        // Depends on the layout: the web ad view must be the first child of the banner's first
        // child, or this cast fails.
        return (ZalterenWebAdView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void z1_bannerShowsTheFirstBannerAdAndCountsItsImpressionOnce() throws Exception {
        Recorder recorder = new Recorder();
        ZalterenView banner = banner(activity(), recorder);
        assertEquals("received", recorder.events.get(0));
        assertSame(banner, recorder.senders.get(0));
        ZalterenWebView web = webAdView(banner).getWebView();
        // The HTML given to the web view must point at the banner image.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/img/banner.png"));
        // The count is taken before the page finishes so the check below measures only this test's
        // impressions.
        int impressions = adServer.count("impression b1");
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        // Finishing the page a second time must not send a second impression.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        waitFor(() -> adServer.count("impression b1") > impressions);
        // The pause lets any late duplicate reach the server before the exact count is checked;
        // without it, impressions + 1 could pass and a second hit arrive afterwards.
        Thread.sleep(200);
        assertEquals(impressions + 1, adServer.count("impression b1"));
    }

    @Test
    public void z1_failedRequestReachesTheListenersAndShowsNothing() throws Exception {
        // With the server down, the banner's request fails.
        adServer.stop();
        try {
            Recorder recorder = new Recorder();
            ZalterenView banner = banner(activity(), recorder);
            assertEquals("failed", recorder.events.get(0));
            // A null web view means the failed request put nothing on screen.
            assertNull(webAdView(banner).getWebView());
        } finally {
            // A new server on the same port and folder replaces the stopped one, so tests run
            // after this one still have a server to reach.
            adServer = new AdServer(18080, Paths.get("../stubs/adserver"));
            adServer.start();
        }
    }

    @Test
    public void z2_iconsFillTheRegisteredViewsAndDropTheAdsLeftOver() throws Exception {
        Activity activity = activity();
        ZalterenIconAdSet set = new ZalterenIconAdSet(activity, "pub");
        Recorder recorder = new Recorder();
        set.addRequestListener(recorder);
        set.load();
        // A load with no icon views registered records no event.
        assertTrue(recorder.events.isEmpty());
        ZalterenIconView[] views = new ZalterenIconView[4];
        for (int i = 0; i < views.length; i++) {
            views[i] = new ZalterenIconView(activity);
            set.add(views[i]);
        }
        // views[3] is removed and added again; it must still be filled, and the id check below
        // expects it to get i4.
        set.remove(views[3]);
        set.add(views[3]);
        set.load();
        waitFor(() -> views[3].getAd() != null);
        // The server answers with five icons and only four views are registered, so i1 to i4 fill
        // the views and the fifth is dropped, while the listener still reports all 5.
        assertEquals("[received, icons 5]", recorder.events.toString());
        assertEquals("i1", views[0].getAd().get("id"));
        assertEquals("i4", views[3].getAd().get("id"));
        views[0].setTextColor(0xFF8000);
        // An RGB int of 0xFF8000 appears in the loaded URL as "#FF8000".
        assertTrue(shadowOf(views[0].getWebView()).getLastLoadedUrl().contains("#FF8000"));
    }

    @Test
    public void z3_interstitialIsPresentedThenDismissedAndClosesByBoxCancelAndTimeout() throws Exception {
        Activity activity = activity();
        ZalterenInterstitialAd ad = new ZalterenInterstitialAd(activity, "pub");
        Recorder recorder = new Recorder();
        ad.addRequestListener(recorder);
        ad.show();
        // Robolectric records the started intent without launching it, so the test builds the
        // activity from that intent itself.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZalterenInterstitialAdActivity.class.getName(), intent.getComponent().getClassName());
        // the activity's two timer threads end when it is destroyed
        HashSet<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        ActivityController<ZalterenInterstitialAdActivity> controller = Robolectric.buildActivity(ZalterenInterstitialAdActivity.class, intent).setup();
        HashSet<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        timers.removeIf(thread -> before.contains(thread) || !thread.getName().startsWith("pool-"));
        assertEquals(2, timers.size());
        // Pausing and stopping the activity yields the dismissed event, and senders.get(2) shows
        // the ad object, not the activity, sent it.
        controller.pause().stop();
        assertEquals("[received, presented, dismissed]", recorder.events.toString());
        assertSame(ad, recorder.senders.get(2));
        controller.destroy();
        // Once the activity is destroyed, both timer threads must end.
        waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
        assertTrue(timers.stream().noneMatch(Thread::isAlive));

        ZalterenInterstitialAdActivity shown = Robolectric.buildActivity(ZalterenInterstitialAdActivity.class, intent).setup().get();
        ZalterenInterstitialAdView view = new ZalterenInterstitialAdView(shown);
        // The view is built from the ad and callback held by ZalterenInterstitialAdRef from the
        // show above.
        view.create(ZalterenInterstitialAdRef.getZalterenAd(), ZalterenInterstitialAdRef.getAdCallback());
        ViewGroup layout = view.getAdLayout();
        // The close box is the second child of the ad layout; after a layout of 800 by 480 it must
        // be 40 pixels wide.
        ImageView closeBox = (ImageView) layout.getChildAt(1);
        layout.layout(0, 0, 800, 480);
        assertEquals(40, closeBox.getWidth());
        closeBox.performClick();
        assertTrue(shown.isFinishing());

        ZalterenInterstitialAdActivity canceled = Robolectric.buildActivity(ZalterenInterstitialAdActivity.class, intent).setup().get();
        // cancel on the ad object finishes an activity already on screen.
        ad.cancel();
        waitFor(canceled::isFinishing);
        assertTrue(canceled.isFinishing());

        // setTimeout is static, so the value 1 makes the next activity finish by itself, and 10 is
        // set again at the end so later tests do not inherit the short timeout.
        ZalterenInterstitialAd.setTimeout(1);
        ad.show();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ZalterenInterstitialAdActivity timed = Robolectric.buildActivity(ZalterenInterstitialAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertFalse(timed.isFinishing());
        waitFor(timed::isFinishing);
        assertTrue(timed.isFinishing());
        ZalterenInterstitialAd.setTimeout(10);
    }

    /** An icon view showing the icon ad of that id. */
    static ZalterenIconView icon(Activity activity, String id) throws Exception {
        // Five views are registered so all five icons of the response get a view; the helper then
        // returns the one showing the given id and fails with that id when none matches.
        ZalterenIconAdSet set = new ZalterenIconAdSet(activity, "pub");
        ZalterenIconView[] views = new ZalterenIconView[5];
        for (int i = 0; i < 5; i++) {
            views[i] = new ZalterenIconView(activity);
            set.add(views[i]);
        }
        set.load();
        waitFor(() -> views[4].getAd() != null);
        for (ZalterenIconView view : views) if (id.equals(view.getAd().get("id"))) return view;
        throw new AssertionError(id);
    }

    static void touch(View view, int action) {
        // The event is at (0, 0) with zero times; only the action differs between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void z4_clickOpensTheResolvedRedirectAfterTheConfirmationTheAdAsks() throws Exception {
        Activity activity = activity();
        ZalterenIconView beta = icon(activity, "i2");
        int clicks = adServer.count("click i2");
        touch(beta.getWebView(), MotionEvent.ACTION_DOWN);
        // A press ended by CANCEL must not count as a click: after the wait and a main-looper
        // idle, no activity has started.
        touch(beta.getWebView(), MotionEvent.ACTION_CANCEL);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        touch(beta.getWebView(), MotionEvent.ACTION_DOWN);
        // A full press opens the redirect resolved for i2 and adds exactly one click hit on the
        // server.
        touch(beta.getWebView(), MotionEvent.ACTION_UP);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://example.com/beta", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(clicks + 1, adServer.count("click i2"));

        ZalterenIconView alpha = icon(activity, "i1");
        // For i1, confirmClick shows a dialog whose positive button reads "Download"; the negative
        // button starts nothing, while the positive one opens the ad's page.
        alpha.confirmClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        alpha.confirmClick(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://example.com/alpha", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void z4_optOutButtonExplainsThenOpensTheOptOutPage() throws Exception {
        Activity activity = activity();
        ZalterenView banner = banner(activity, new Recorder());
        // The opt-out button is the second child of the web ad view's layout.
        ZalterenOptoutButton optout = (ZalterenOptoutButton) webAdView(banner).getAdLayout().getChildAt(1);
        assertEquals(View.VISIBLE, optout.getVisibility());
        // The first touch only shows the "About this ad" label; the second, with the label
        // showing, opens the opt-out page on the local server.
        optout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("About this ad", ((TextView) optout.getChildAt(0)).getText().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        optout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("http://127.0.0.1:18080/optout", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void z6_facadeGivesTheVersionAndSendsConversionTags() throws Exception {
        assertEquals("1.5.10", AdManager.sdkVersion());
        assertEquals("2184", AdManager.sdkBuild());
        assertEquals("940cf48", AdManager.gitSha());
        assertEquals("android", AdManager.sdkBuildFor());
        // The full version joins version, build and a describe-style tag: "1.5.10 (2184,
        // v1.5.9-2-g940cf48)".
        assertEquals("1.5.10 (2184, v1.5.9-2-g940cf48)", AdManager.sdkFullVersion());
        Activity activity = activity();
        AdManager.sendConversionTag(activity, "pub");
        AdManager.sendConversionTagTest(activity, "pub");
        // Both tags are awaited together, then each must have been counted exactly once.
        waitFor(() -> adServer.count("conversion pub") + adServer.count("conversion-test pub") == 2);
        assertEquals(1, adServer.count("conversion pub"));
        assertEquals(1, adServer.count("conversion-test pub"));

        GreeAdManager gree = new GreeAdManager();
        assertEquals("Ads by GREE", gree.byline());
        assertEquals("GREE Ad SDK", gree.sdkDescription());
        // The GREE connection builds its icon request on the path /gree/icon.
        assertEquals("/gree/icon", gree.createConnection().iconAdRequestUri(gree, activity, new HashMap<String, String>()).getPath());
    }

    @Test
    public void z7_advertisingIdIsNoneWithoutGooglePlayServices() throws Exception {
        AdvertisingIdManager manager = AdvertisingIdManager.getInstance(activity());
        // A later call, even with a null context, returns the same instance.
        assertSame(manager, AdvertisingIdManager.getInstance(null));
        Thread.sleep(300);
        // Robolectric has no Google Play Services, so after the pause the id stays null and
        // limit-ad-tracking stays false.
        assertNull(manager.getId());
        assertFalse(manager.isLimitAdTrackingEnabled());
    }

    @Test
    public void z8_sdkInfoPrintsTheVersionLines() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured by swapping System.out; the finally puts the real stream back even if
        // main throws.
        System.setOut(new PrintStream(printed));
        try {
            SDKInfo.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Built-For: android\nVersion : 1.5.10\nBuilt-Date: 2014-09-12 18:27:55\n", printed.toString());
    }
}
