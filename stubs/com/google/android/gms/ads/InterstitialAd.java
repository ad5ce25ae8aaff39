// Stand-in for the Google Mobile Ads SDK: not the SDK. A loaded test ad opens as a plain full-screen
// dialog of one solid blue shape; closing it (back key or dismiss) calls onAdClosed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * With no ad unit ID set, this reports INVALID_REQUEST later; the SDK throws
     * IllegalStateException from loadAd instead.
     */
    public void loadAd(AdRequest request) {
        request.answerLater(adUnitId, error -> {
            loaded = error < 0;
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        View ad = new View(context);
        ad.setBackgroundColor(Color.rgb(21, 101, 192));
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(closed -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
        dialog.show();
    }
}
