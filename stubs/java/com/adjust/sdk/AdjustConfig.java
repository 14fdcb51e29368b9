/** Stand-in for the Adjust SDK's AdjustConfig (stubs/). */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String mAppToken;
    private final String mEnvironment;
    private LogLevel mLogLevel;

    /**
     * This stub ignores the context, which Adjust's config stores.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        mAppToken = appToken;
        mEnvironment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        mLogLevel = logLevel;
    }

    String getAppToken() {
        return mAppToken;
    }

    @Override
    public String toString() {
        return "appToken=" + mAppToken + " environment=" + mEnvironment + " logLevel=" + mLogLevel;
    }
}
