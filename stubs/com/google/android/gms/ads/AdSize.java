// Stand-in for the Google Mobile Ads SDK: not the SDK. A banner's size; the AdView here is always
// full width, so only the height (in dp) is kept.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(50); // 320x50
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250); // 300x250
    public static final AdSize FULL_BANNER = new AdSize(60); // 468x60
    public static final AdSize LEADERBOARD = new AdSize(90); // 728x90
    // Its height follows the screen's (see heightInPixels).
    public static final AdSize SMART_BANNER = new AdSize(-1);

    private final int height;

    /**
     * Only a height is taken, and the constructor is private, unlike the SDK's public
     * AdSize(width, height).
     */
    private AdSize(int height) {
        this.height = height;
    }

    int heightInPixels(Context context) {
        int dp = height;
        if (this == SMART_BANNER) {
            int screenHeight = context.getResources().getConfiguration().screenHeightDp;
            dp = screenHeight <= 400 ? 32 : screenHeight <= 720 ? 50 : 90;
        }
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
