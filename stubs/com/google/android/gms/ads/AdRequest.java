// Stand-in for the Google Mobile Ads SDK and its ad server: not the SDK. A request holds its test
// device IDs; no live ads are served here, so only a test request with a well-formed ad unit ID loads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    // Gives the server's answer for an ad unit later on the main thread, as the SDK does: an error
    // code, or -1 when a test ad loads.
    void answerLater(String adUnitId, IntConsumer answer) {
        int error = -1;
        if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            error = ERROR_CODE_INVALID_REQUEST;
        } else if (testDevices.isEmpty()) {
            error = ERROR_CODE_NO_FILL;
        }
        final int result = error;
        new Handler(Looper.getMainLooper()).post(() -> answer.accept(result));
    }

    public static final class Builder {

        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
