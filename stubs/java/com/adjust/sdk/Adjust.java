/** Stand-in for the Adjust SDK's Adjust (stubs/): logs the set-up, sessions and events under the tag StubAdjust. */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "StubAdjust";
    private static AdjustConfig sConfig;

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        Log.i(TAG, "onCreate " + config);
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    /** Events before onCreate are dropped, as the SDK does when it is not set up. */
    public static void trackEvent(AdjustEvent event) {
        if (sConfig == null) {
            Log.i(TAG, "trackEvent dropped, not set up: " + event);
            return;
        }
        Log.i(TAG, "trackEvent " + event + " app=" + sConfig.getAppToken());
    }
}
