/*
 * Robolectric tests for GPAdMobPluginPB that call its static entry points against a running
 * Activity and the ad stubs, then check the outcome through the plugin's package-visible fields,
 * the view tree, logs, toasts and dialogs. Log tag "Unity" holds what the stub UnityPlayer
 * received, and "GPAdPluginPB" holds the plugin's own lines. The stubs answer ad loads on a later
 * main-looper turn, so each case calls idle() before it reads any load result. setUp resets the
 * shared instance and the static flags so that no case sees state left by another.
 */
package com.google.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GPAdMobPluginPBTest {

    /**
     * Matches the stub's ad unit pattern "ca-app-pub-digits/digits", so a test request for it
     * loads.
     */
    private static final String AD_UNIT = "ca-app-pub-1234567890123456/1234567890";

    private Activity activity;
    private GPAdMobPluginPB plugin;

    @Before
    public void setUp() {
        // The plugin keeps one instance for the process: each case starts from a new one's state.
        plugin = GPAdMobPluginPB.instance();
        plugin.adView = null;
        plugin.activity = null;
        plugin.callbackHandlerName = null;
        plugin.testDeviceIDs = null;
        plugin.interstitial = null;
        // The static flags are reset too: a true left over from another case would let the
        // readiness and show assertions pass without any work.
        GPAdMobPluginPB.isDebugging = false;
        GPAdMobPluginPB.AdHeight = 0;
        GPAdMobPluginPB.DidShowInterstitial = false;
        GPAdMobPluginPB.InterstitialIsReady = false;
        // setup() takes the activity through create, start and resume, so its content view is laid
        // out and has a real width for the banner to match.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Runs every task posted to the main looper, including the stubs' posted load answers, so ad
     * events arrive only during this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the messages in logging order; under "Unity" each one reads as
     * Object.Method("message").
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The cast shows the banner sits in a container whose layout params are FrameLayout params,
     * and the gravity is read from that container.
     */
    private static int gravityOf(View adView) {
        return ((FrameLayout.LayoutParams) ((View) adView.getParent()).getLayoutParams()).gravity;
    }

    @Test
    public void createBannerViewLaysOneFullWidthBannerAtTopOrBottom() {
        GPAdMobPluginPB.setCallbackHandlerName("Game");
        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "BANNER", true);
        AdView first = plugin.adView;
        assertEquals(Gravity.TOP, gravityOf(first));
        // This load is still pending when the banner is replaced below, and the empty "Unity" log
        // proves its answer sends no message.
        GPAdMobPluginPB.requestBannerAd(true);

        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "BANNER", false);
        idle();

        assertNotSame(first, plugin.adView);
        assertEquals(View.GONE, first.getVisibility());
        assertTrue("the replaced banner's load must not report", logs("Unity").isEmpty());
        assertEquals(Gravity.BOTTOM, gravityOf(plugin.adView));
        View content = activity.findViewById(android.R.id.content);
        // Checking for a positive width first keeps the next equality from passing with both
        // widths at 0.
        assertTrue(content.getWidth() > 0);
        assertEquals(content.getWidth(), plugin.adView.getWidth());
    }

    @Test
    public void bannerEventsReachTheCallbackObjectOnceItIsNamed() {
        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "SMART_BANNER", false);
        GPAdMobPluginPB.requestBannerAd(true);
        idle();
        // The ad loads, but no message is sent while no callback handler is named.
        assertTrue(logs("Unity").isEmpty());

        GPAdMobPluginPB.setCallbackHandlerName("Game");
        // A second request is needed because the first load's event is not replayed once a name is
        // set.
        GPAdMobPluginPB.requestBannerAd(true);
        idle();
        assertEquals(List.of("Game.Message(\"On Ad Ready\")"), logs("Unity"));
    }

    @Test
    public void requestBannerAdNamesTestDevicesOnlyWhenTesting() {
        GPAdMobPluginPB.setCallbackHandlerName("Game");
        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "BANNER", false);
        // Without test devices the stub answers NO FILL (code 3), and with the testing flag the
        // load succeeds; each idle drains one answer, which keeps the two messages in order.
        GPAdMobPluginPB.requestBannerAd(false);
        idle();
        GPAdMobPluginPB.requestBannerAd(true, "{\"color_bg\":\"000000\"}");
        idle();

        // No live ads are served here: a request without test devices gets no fill.
        assertEquals(List.of("Game.Message(\"On Ad Failed (NO FILL)\")", "Game.Message(\"On Ad Ready\")"),
                logs("Unity"));
    }

    @Test
    public void showBannerViewMakesItVisibleAndGivesItsHeight() {
        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "BANNER", true);
        // The banner is hidden and the looper idled first, so showBannerView must undo an
        // INVISIBLE state.
        GPAdMobPluginPB.hideBannerView();
        idle();
        GPAdMobPluginPB.showBannerView();

        assertEquals(View.VISIBLE, plugin.adView.getVisibility());
        // A ColorDrawable of colour 0 is fully transparent.
        assertEquals(0, ((ColorDrawable) plugin.adView.getBackground()).getColor());
        // BANNER is 50 dp in the stub, and AdHeight is in pixels, rounded the same way: a density
        // of 2.0 gives 100.
        int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        assertEquals(height, GPAdMobPluginPB.AdHeight);
    }

    @Test
    public void hideBannerViewKeepsItsSpace() {
        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "LEADERBOARD", true);
        GPAdMobPluginPB.hideBannerView();

        // INVISIBLE, not GONE, so the banner keeps its layout space.
        assertEquals(View.INVISIBLE, plugin.adView.getVisibility());
    }

    @Test
    public void destroyAdViewLeavesLaterBannerCallsDoingNothing() {
        GPAdMobPluginPB.setCallbackHandlerName("Game");
        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "BANNER", true);
        AdView destroyed = plugin.adView;
        // The load is left pending across destroyAdView, and the empty "Unity" log shows its
        // answer is dropped.
        GPAdMobPluginPB.requestBannerAd(true);
        GPAdMobPluginPB.destroyAdView();
        GPAdMobPluginPB.showBannerView();
        idle();

        assertNull(plugin.adView);
        assertEquals(View.GONE, destroyed.getVisibility());
        assertTrue(logs("Unity").isEmpty());
        // A call after destroy logs and returns instead of failing on the null view.
        assertTrue(logs("GPAdPluginPB").contains("AdView is null. Aborting showBannerView."));
    }

    @Test
    public void setTestDeviceIDsTurnsOnDebugging() {
        GPAdMobPluginPB.setTestDeviceIDs(new String[] {"device-a", "device-b"});
        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "BANNER", true);
        // No handler name is set, yet the load is still reported as a toast once debugging is on.
        GPAdMobPluginPB.requestInterstitialView(false, AD_UNIT);
        idle();

        assertTrue(GPAdMobPluginPB.isDebugging);
        List<String> log = logs("GPAdPluginPB");
        assertTrue(log.contains("Set test device ids to device-a, device-b"));
        assertTrue(log.contains("called createBannerView in Java code"));
        assertEquals("The interstitial is loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestInterstitialViewLoadsIt() {
        // createBannerView comes first because it supplies the activity, and interstitial calls
        // made without it only log.
        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "BANNER", true);
        GPAdMobPluginPB.requestInterstitialView(false, AD_UNIT);
        // Still false here because the stub answers the load on a later looper turn.
        assertFalse(GPAdMobPluginPB.interstitialReady());
        idle();

        assertTrue(GPAdMobPluginPB.interstitialReady());
        assertTrue(GPAdMobPluginPB.InterstitialIsReady);
    }

    @Test
    public void badAdUnitIdsAreRefused() {
        GPAdMobPluginPB.setCallbackHandlerName("Game");
        // "none" fails the stub's pattern, so the banner gets INVALID_REQUEST (code 1); the
        // interstitial's failure adds no "Unity" message.
        GPAdMobPluginPB.createBannerView(activity, "none", "BANNER", false);
        GPAdMobPluginPB.requestBannerAd(true);
        GPAdMobPluginPB.requestInterstitialView(true, "none");
        idle();

        assertEquals(List.of("Game.Message(\"On Ad Failed (INVALID REQUEST)\")"), logs("Unity"));
        assertFalse(GPAdMobPluginPB.interstitialReady());
    }

    @Test
    public void showInterstitialShowsALoadedOneAndTheNextLoadsAfterItCloses() {
        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "BANNER", true);
        GPAdMobPluginPB.requestInterstitialView(false, AD_UNIT);
        // Nothing has loaded yet, so this show does nothing and leaves DidShowInterstitial false.
        GPAdMobPluginPB.showInterstitial(true);
        assertFalse(GPAdMobPluginPB.DidShowInterstitial);
        idle();

        GPAdMobPluginPB.showInterstitial(true);
        assertTrue(GPAdMobPluginPB.DidShowInterstitial);
        // Showing consumes the loaded ad.
        assertFalse(GPAdMobPluginPB.interstitialReady());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        // The back key dismisses the dialog, which fires onAdClosed; after the idle a fresh
        // interstitial is ready, so the plugin requests the next one on close.
        ad.onBackPressed();
        idle();
        assertFalse(ad.isShowing());
        assertTrue(GPAdMobPluginPB.interstitialReady());
    }

    @Test
    public void callsBeforeCreateBannerViewOnlyLog() {
        GPAdMobPluginPB.requestBannerAd(true);
        GPAdMobPluginPB.showBannerView();
        GPAdMobPluginPB.hideBannerView();
        GPAdMobPluginPB.destroyAdView();
        GPAdMobPluginPB.requestInterstitialView(true, AD_UNIT);
        GPAdMobPluginPB.showInterstitial(true);
        idle();

        int refused = 0;
        for (String message : logs("GPAdPluginPB")) {
            // Each of the six calls is refused with exactly one such line.
            refused += message.startsWith("Activity is null. Call ") ? 1 : 0;
        }
        assertEquals(6, refused);
        assertNull(plugin.interstitial);
        assertFalse(GPAdMobPluginPB.interstitialReady());
    }

    @Test
    public void sizeNamesMatchExactly() {
        // assertSame: the shared constants are returned and no new sizes are built.
        assertSame(AdSize.BANNER, GPAdMobPluginPB.adSizeFromSize("BANNER"));
        assertSame(AdSize.MEDIUM_RECTANGLE, GPAdMobPluginPB.adSizeFromSize("MEDIUM_RECTANGLE"));
        assertSame(AdSize.FULL_BANNER, GPAdMobPluginPB.adSizeFromSize("FULL_BANNER"));
        assertSame(AdSize.LEADERBOARD, GPAdMobPluginPB.adSizeFromSize("LEADERBOARD"));
        assertSame(AdSize.SMART_BANNER, GPAdMobPluginPB.adSizeFromSize("SMART_BANNER"));

        // Matching is case-sensitive, so "banner" is refused and no view is created.
        GPAdMobPluginPB.createBannerView(activity, AD_UNIT, "banner", true);
        assertNull(plugin.adView);
        assertTrue(logs("GPAdPluginPB").contains("Unexpected ad size string: banner"));
    }
}
