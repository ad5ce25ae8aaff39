/*
 * Places one AdMob banner and one interstitial ad on a Unity Android activity through static entry
 * points that the Unity side calls. All state lives in one lazily created instance: the activity
 * stored by createBannerView, the current AdView, the interstitial, the Unity callback object name
 * and the test device ids. createBannerView must run first, because the destroy, request, show and
 * hide calls check that activity and only log an error while it is null. View and ad work is
 * posted with runOnUiThread, so these calls return before the work happens. Banner load results go
 * back to Unity as UnitySendMessage strings, while interstitial state is exposed through static
 * flags the caller polls.
 */
package com.google.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

public class GPAdMobPluginPB {
	
	private final static String LOGTAG = "GPAdPluginPB";
	public final static String VERSION = "1.2";
	
    private static GPAdMobPluginPB instance;
    /**
     * Gates the verbose logs and toasts; only setTestDeviceIDs turns it on, and nothing shown
     * turns it off again.
     */
    static Boolean isDebugging = false;

    /**
     * Creates the shared instance on first use, with no locking around the null check.
     */
    public static GPAdMobPluginPB instance() {
        if (instance == null) {
            instance = new GPAdMobPluginPB();
        }
        return instance;
    }
    
	private GPAdMobPluginPB()
	{
	}
    
	/**
	 * The current banner: createBannerView replaces it and destroyAdView sets it to null, and the
	 * other banner calls test it before acting.
	 */
	AdView adView;
	/**
	 * Set by createBannerView and used by every later call to reach the UI thread and build views.
	 */
	Activity activity;
	/**
	 * Name of the Unity object that receives banner events; while it is null, those events are
	 * only logged.
	 */
	String callbackHandlerName;
	String publisherID;
	/**
	 * Added to every interstitial request and to banner requests made with testing set.
	 */
	public String[] testDeviceIDs;
	/**
	 * Pixel height captured by the most recent showBannerView.
	 */
	public static int AdHeight;

    /**
     * On the UI thread, replaces any existing banner with a new AdView of the named size and ad
     * unit id. The AdView is wrapped in a LinearLayout that is added as a full-width content view
     * at the top or bottom. An unknown size string only logs an error and leaves the old banner in
     * place. Nothing is loaded here; requestBannerAd starts the load.
     */
    public static void createBannerView(final Activity activity, final String publisherId,
            final String adSizeString, final boolean positionAtTop) {

        if (isDebugging) {
            Log.d(LOGTAG, "called createBannerView in Java code");
        }
        final GPAdMobPluginPB plugin = GPAdMobPluginPB.instance();
        // Assigned before posting, so later calls made on this thread already see an activity even
        // before the runnable has run.
        plugin.activity = activity;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // set ad size
                AdSize adSize = adSizeFromSize(adSizeString);

                if (adSize == null) {

                    Log.e(LOGTAG, "AdSize is null. Did you use an AdSize constant?");

                } else {

                    // Tears down the previous banner: removes its LinearLayout wrapper (the
                    // AdView's parent) from the content view, detaches the listener and destroys
                    // the view, so repeated calls leave a single banner on screen.
                    if (plugin.adView != null) {
                        plugin.adView.setVisibility(View.GONE);
                        View container = (View) plugin.adView.getParent();
                        ((ViewGroup) container.getParent()).removeView(container);
                        plugin.adView.setAdListener(null);
                        plugin.adView.destroy();
                        plugin.adView = null;
                    }

                    // Create an ad.
                    plugin.adView = new AdView(activity);
                    plugin.publisherID = publisherId;
                    plugin.adView.setAdSize(adSize);
                    plugin.adView.setAdUnitId(publisherId);
                    // Create an ad listener.
                    plugin.adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            reportMessage("On Ad Ready");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Possible values (AdRequest.ERROR_CODE_...):
                            // - ERROR_CODE_INTERNAL_ERROR           = 0
                            // Something happened internally.
                            // - ERROR_CODE_INVALID_REQUEST          = 1
                            // The ad request was invalid.
                            // - ERROR_CODE_NETWORK_ERROR            = 2
                            // The ad request was unsuccessful due to network connectivity.
                            // - ERROR_CODE_NO_FILL                  = 3
                            // The ad request was successful, but no ad was returned.
                            String message;
                            // Turns the code into readable text for Unity, for example 3 becomes
                            // "On Ad Failed (NO FILL)" and an unlisted 7 becomes "On Ad Failed
                            // (UNKNOWN CODE (7))".
                            switch (errorCode) {
                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    message = "INTERNAL ERROR";
                                    break;
                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                    message = "INVALID REQUEST";
                                    break;
                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                    message = "NETWORK ERROR";
                                    break;
                                case AdRequest.ERROR_CODE_NO_FILL:
                                    message = "NO FILL";
                                    break;
                                default:
                                    message = "UNKNOWN CODE (" + errorCode + ")";
                                    break;
                            }

                        reportMessage(String.format("On Ad Failed (%s)", message));
                        }

                        // Forwards the message to the Unity callback handler, if one is set.
                        private void reportMessage(String msg)
                        {
                            if (isDebugging) {
                                Log.d(LOGTAG, msg);
                            }
                            if (plugin.callbackHandlerName != null) {
                                if (isDebugging) {
                                    Log.d(LOGTAG, "call unity end " + msg);
                                }
                                // Every event is delivered to the method named Message on that
                                // object.
                                UnityPlayer.UnitySendMessage(plugin.callbackHandlerName, "Message", msg);
                            }
                        }
                    });

                    LinearLayout layout = new LinearLayout(activity);
                    // The wrapper spans the full width and wraps the ad's height; gravity pins it
                    // to the top or bottom edge of the content frame.
                    FrameLayout.LayoutParams constraints = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    if (positionAtTop)
                        constraints.gravity = Gravity.TOP;
                    else
                        constraints.gravity = Gravity.BOTTOM;
                    activity.addContentView(layout, constraints);

                    LinearLayout.LayoutParams adViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layout.addView(plugin.adView, adViewLayout);
                }
            }
        });

    }
    
    /**
     * Takes effect for later events, because reportMessage reads the field each time a message is
     * sent.
     */
    public static void setCallbackHandlerName(String name) {
    	GPAdMobPluginPB plugin = GPAdMobPluginPB.instance();
    	plugin.callbackHandlerName = name;
    }
    
    
    /**
     * Runs the same teardown as createBannerView on the UI thread. Afterwards requestBannerAd,
     * showBannerView and hideBannerView log "AdView is null" until createBannerView runs again;
     * the activity stays set.
     */
    public static void destroyAdView() {

        final GPAdMobPluginPB plugin = GPAdMobPluginPB.instance();

        if (plugin.activity == null) {

            Log.e(LOGTAG, "Activity is null. Call createBannerView before destroyAdView.");

        } else {

            plugin.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (plugin.adView == null) {

                        Log.e(LOGTAG, "AdView is null. No need to destroy.");

                    } else {

                        plugin.adView.setVisibility(View.GONE);
                        View container = (View) plugin.adView.getParent();
                        ((ViewGroup) container.getParent()).removeView(container);
                        plugin.adView.setAdListener(null);
                        plugin.adView.destroy();
                        plugin.adView = null;

                    }
                }
            });
        }
    }
    
    
    /**
     * Stores the ids for later requests and also switches on debug logging for all later calls.
     */
    public static void setTestDeviceIDs(String[] ids)
    {
    	GPAdMobPluginPB plugin = GPAdMobPluginPB.instance();
    	plugin.testDeviceIDs = ids;
    	Log.d(LOGTAG, "Set test device ids to " + TextUtils.join(", ", ids));
    	isDebugging = true;
    }
    
    
	/**
	 * Same as the two-argument form with no extras.
	 */
	public static void requestBannerAd(final boolean testing)
	{
        requestBannerAd(testing, null);
	}



	/**
	 * On the UI thread, builds and loads a banner request. With testing set, the emulator and
	 * every stored test device id are added as test devices; otherwise the request adds none. The
	 * result arrives through the listener set in createBannerView.
	 */
	public static void requestBannerAd(final boolean testing, String jsonExtras)
	{

		final GPAdMobPluginPB plugin = GPAdMobPluginPB.instance();

		if (plugin.activity == null) {
			Log.e(LOGTAG, "Activity is null. Call createBannerView before requestBannerAd.");
		} else {
		    plugin.activity.runOnUiThread(new Runnable() {

		        @Override
		        public void run() {

		            if (plugin.adView == null) {

		                Log.e(LOGTAG, "AdView is null. Aborting requestBannerAd.");

		            } else {

		                AdRequest.Builder builder = new AdRequest.Builder();

		                if (testing)
		                {

		                    builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

		                    if (plugin.testDeviceIDs != null)
		                    {
		                        for (String deviceID : plugin.testDeviceIDs)
		                        {
		                            builder.addTestDevice(deviceID);
		                        }
		                    }
		                }
		                
		                if(isDebugging) Log.d(LOGTAG, "called loadAd in Java code");
		                plugin.adView.loadAd(builder.build());
		            }
		        }
		    });
		}
	}

	/**
	 * On the UI thread, makes the banner visible with a transparent background and stores its
	 * height in AdHeight.
	 */
	public static void showBannerView()
	{

		if(isDebugging) Log.d(LOGTAG, "called showBannerView in PB Java code");
		final GPAdMobPluginPB plugin = GPAdMobPluginPB.instance();

		if (plugin.activity == null) {

			Log.e(LOGTAG, "Activity is null. Call createBannerView before showBannerView.");

		} else {

			plugin.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (plugin.adView == null) {

						Log.e(LOGTAG, "AdView is null. Aborting showBannerView.");

					} else {

						plugin.adView.setVisibility(View.VISIBLE);
						
						if(isDebugging) Log.d(LOGTAG, "Trying to make ad appear!");
						// Display in requestLayout to trigger render.
						plugin.adView.requestLayout();

						// Transparent
						plugin.adView.setBackgroundColor(plugin.activity.getResources().getColor(android.R.color.transparent));
						// getHeight returns the size from the last completed layout pass, which is
						// 0 if the view has never been laid out.
						AdHeight = plugin.adView.getHeight();
						if(isDebugging) Log.d(LOGTAG, "Admob View now visible with height " + AdHeight);
					}
				}
			});

		}

	}

	/**
	 * INVISIBLE hides the banner but keeps its view and its space in the layout, so showBannerView
	 * can bring it back; this differs from the GONE used during teardown.
	 */
	public static void hideBannerView()
	{

		if(isDebugging) Log.d(LOGTAG, "called hideBannerView in PB Java code");
		final GPAdMobPluginPB plugin = GPAdMobPluginPB.instance();

		if (plugin.activity == null) {

			Log.e(LOGTAG, "Activity is null. Call createBannerView before hideBannerView.");

		} else {

			plugin.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (plugin.adView == null) {

						Log.e(LOGTAG, "AdView is null. Aborting hideBannerView.");

					} else {
						plugin.adView.setVisibility(View.INVISIBLE);
					}
				}
			});

		}

	}

    /**
     * Maps one of five exact, case-sensitive names to its AdSize constant. Anything else,
     * including null, logs a warning and returns null, which createBannerView treats as an error;
     * for example "banner" returns null.
     */
    static AdSize adSizeFromSize(String size) {
        AdSize returnSize = null;
        if (("BANNER").equals(size)) {
            returnSize = AdSize.BANNER;
        } else if (("MEDIUM_RECTANGLE").equals(size)) {
            returnSize = AdSize.MEDIUM_RECTANGLE;
        } else if (("FULL_BANNER").equals(size)) {
            returnSize = AdSize.FULL_BANNER;
        } else if (("LEADERBOARD").equals(size)) {
            returnSize = AdSize.LEADERBOARD;
        } else if (("SMART_BANNER").equals(size)) {
            returnSize = AdSize.SMART_BANNER;
        } else {
            Log.w(LOGTAG, String.format("Unexpected ad size string: %s", size));
        }
        return returnSize;
    }
    

    //
    // Interstitial Ads
    //
    
    public static boolean DidShowInterstitial = false;
    /**
     * Polled by the caller. InterstitialIsReady is true from a finished load until the next show
     * or reload. DidShowInterstitial is true from a show until the ad closes or a new load starts.
     */
    public static boolean InterstitialIsReady = false;

    /**
     * Created once by requestInterstitialView and kept for all later loads and shows.
     */
    InterstitialAd interstitial;

    /**
     * On the UI thread, creates the interstitial once with the given ad unit id and starts its
     * first load. Later calls find it non-null and only clear DidShowInterstitial, so a different
     * ad unit id passed later has no effect.
     */
    public static void requestInterstitialView(final boolean testing, final String adMobID) {
        
    	if(isDebugging) Log.d(LOGTAG, "called requestInterstitial in Java code");
        // Cleared at once on the calling thread, before the posted work runs.
        DidShowInterstitial = false;
        
        final GPAdMobPluginPB plugin = GPAdMobPluginPB.instance();
        if (plugin.activity == null) {
            Log.e(LOGTAG, "Activity is null. Call createBannerView before requestInterstitial.");
        } else {
            plugin.activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if (plugin.interstitial == null) {
                        plugin.interstitial = new InterstitialAd(plugin.activity);
                        plugin.interstitial.setAdUnitId(adMobID);
                        
                        plugin.interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if(isDebugging) Toast.makeText(plugin.activity, "The interstitial is loaded", Toast.LENGTH_SHORT).show();
                                DidShowInterstitial = false;
                                InterstitialIsReady = true;
                            }
                            @Override
                            public void onAdClosed() {
                            	// Reloading on close keeps a fresh ad loading after each one is
                            	// dismissed.
                            	if(isDebugging) Log.d("CG", "Initerstitial dismissed");
                                DidShowInterstitial = false;
                                loadInterstitial();
                            }
                        });
                        loadInterstitial();
                    }
                }
            });
        }
    }
    
    
    /**
     * Clears both flags and starts a fresh load. It reads the static field directly, so it depends
     * on requestInterstitialView having already created the instance and the interstitial.
     * Requests always add the emulator and any stored test ids, whatever testing flag the caller
     * passed.
     */
    static void loadInterstitial()
    {
        DidShowInterstitial = false;
        InterstitialIsReady = false;
        
        GPAdMobPluginPB plugin = instance;
        
        AdRequest.Builder builder = new AdRequest.Builder();
        
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        
        if (plugin.testDeviceIDs != null)
        {
            for (String deviceID : plugin.testDeviceIDs)
            {
                builder.addTestDevice(deviceID);
            }
        }
        
        plugin.interstitial.loadAd(builder.build());
        
    }
    
    
    
    /**
     * Reports false until the interstitial exists, then returns the flag that onAdLoaded sets and
     * loads and shows clear.
     */
    public static boolean interstitialReady()
    {
        GPAdMobPluginPB plugin = GPAdMobPluginPB.instance();
        
        if(plugin.interstitial == null)
            return false;
            
        return InterstitialIsReady;
    }
    
    /**
     * On the UI thread, shows the interstitial only if the SDK reports it loaded; otherwise
     * nothing happens and nothing is logged.
     */
    public static void showInterstitial(final boolean test)
    {
    	if(isDebugging) Log.d(LOGTAG, "called showInterstitial in Java code");
        
        final GPAdMobPluginPB plugin = GPAdMobPluginPB.instance();
        
        if (plugin.activity == null) {
            
            Log.e(LOGTAG, "Activity is null. Call requestInterstitial before showInterstitial.");
        
        } else {
        
            if (plugin.interstitial == null) {
                
                Log.e(LOGTAG, "Interstitial is null, call requestInterstitial before show");
                
            } else {
                plugin.activity.runOnUiThread(new Runnable() {                
                
                    @Override
                    public void run() {
                        if (plugin.interstitial.isLoaded()) {
                            // Cleared before show, so a poll of interstitialReady during the
                            // display returns false.
                            InterstitialIsReady = false;
                            plugin.interstitial.show();
                            DidShowInterstitial = true;
                        }
                    }
                });
            }
        }
    }
    
    
    
}
