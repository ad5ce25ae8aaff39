/*
 * Plays one whole session, banner then interstitial then teardown, without asserting anything, and
 * prints the plugin's static state and all log lines so the flow can be watched.
 */
package com.google.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

// The start: does the Unity player's part. It builds the activity and calls the plugin's static
// methods in the order a game's script would, letting the main looper run between calls.
// Run it with: mvn -B -q test -Dtest=UnityHostExample [-Dbanner.adUnitId=...] [-Dbanner.size=...]
// [-Dbanner.atTop=...] [-Dinterstitial.adUnitId=...]
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playGame() {
        // Sends the plugin's "GPAdPluginPB" lines and the stub's "Unity" messages to standard
        // output.
        ShadowLog.stream = System.out;
        // The defaults fit the stub's ad unit pattern; passing something like "none" shows the
        // INVALID REQUEST path instead.
        String bannerId = System.getProperty("banner.adUnitId", "ca-app-pub-1234567890123456/1234567890");
        String size = System.getProperty("banner.size", "SMART_BANNER");
        boolean atTop = Boolean.parseBoolean(System.getProperty("banner.atTop", "false"));
        String interstitialId = System.getProperty("interstitial.adUnitId", "ca-app-pub-1234567890123456/2345678901");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GPAdMobPluginPB.setCallbackHandlerName("AdMobCallbacks");
        // A test device makes the stub's requests fill and also turns on the plugin's debugging.
        GPAdMobPluginPB.setTestDeviceIDs(new String[] {"my-test-phone"});
        GPAdMobPluginPB.createBannerView(activity, bannerId, size, atTop);
        idle();
        GPAdMobPluginPB.requestBannerAd(true);
        idle();
        GPAdMobPluginPB.showBannerView();
        idle();
        // AdHeight is set by showBannerView, so it is printed after that call.
        System.out.println("AdHeight = " + GPAdMobPluginPB.AdHeight);
        GPAdMobPluginPB.hideBannerView();
        idle();

        GPAdMobPluginPB.requestInterstitialView(true, interstitialId);
        idle();
        System.out.println("interstitialReady() = " + GPAdMobPluginPB.interstitialReady()
                + ", InterstitialIsReady = " + GPAdMobPluginPB.InterstitialIsReady);
        GPAdMobPluginPB.showInterstitial(true);
        idle();
        System.out.println("DidShowInterstitial = " + GPAdMobPluginPB.DidShowInterstitial
                + ", InterstitialIsReady = " + GPAdMobPluginPB.InterstitialIsReady);
        // This is null when no interstitial was shown, for example after a refused ad unit ID,
        // which is why the check is there.
        Dialog interstitial = ShadowDialog.getLatestDialog();
        if (interstitial != null) {
            System.out.println("The player closes the interstitial with the back key.");
            interstitial.onBackPressed();
            idle();
        }
        // interstitialReady() here shows whether the plugin loaded the next interstitial after the
        // close.
        System.out.println("DidShowInterstitial = " + GPAdMobPluginPB.DidShowInterstitial
                + ", interstitialReady() = " + GPAdMobPluginPB.interstitialReady());

        GPAdMobPluginPB.destroyAdView();
        idle();
    }
}
