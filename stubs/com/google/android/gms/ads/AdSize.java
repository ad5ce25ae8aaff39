// Stand-in for the Google Mobile Ads SDK: not the SDK. A banner's size in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    // Full width; its height follows the screen's (see heightInPixels).
    public static final AdSize SMART_BANNER = new AdSize(-1, -1);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int heightInPixels(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int dp = height;
        if (this == SMART_BANNER) {
            int screenHeight = configuration.screenHeightDp;
            dp = screenHeight <= 400 ? 32 : screenHeight <= 720 ? 50 : 90;
        }
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
