// Stand-in for the Google Mobile Ads SDK: not the SDK. A banner view, full width and as high as its
// AdSize; a loaded test ad shows as one solid green shape filling it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * Setting a value again just replaces it here, while the SDK throws IllegalStateException when
     * the ad size or ad unit ID is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.answerLater(adUnitId, error -> {
            if (destroyed || adListener == null) {
                return;
            }
            if (error < 0) {
                loaded = true;
                invalidate();
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : adSize.heightInPixels(getContext());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loaded) {
            canvas.drawColor(Color.rgb(46, 125, 50));
        }
    }
}
