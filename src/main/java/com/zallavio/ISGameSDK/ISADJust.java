/*
 * Wraps the Adjust SDK. A lazily created instance starts Adjust with the app token from Constants
 * and registers the caller's activity lifecycle callbacks. Static helpers send events whose tokens
 * come from Constants, and the purchase helper also attaches revenue and order id.
 */
package com.zallavio.ISGameSDK;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

public class ISADJust {
    private static final String TAG = "ISADJust";
    private static ISADJust instance = null;

    public static ISADJust getInstance() {
        if (instance == null) {
            instance = new ISADJust();
        }

        return instance;
    }

    /**
     * mContext supplies the configuration and the debuggable flag, while application is used only
     * to register lifecycleCallback after Adjust.onCreate.
     */
    public void initialADJust(Application application, Context mContext, Application.ActivityLifecycleCallbacks lifecycleCallback) {
        ISLog.i(TAG, "Initial ADJust Start");

        // A debuggable (development) build reports to the sandbox environment, a release build to
        // production. Logging is verbose in both.
        String environment = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(mContext, Constants.ADJust_APPToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(lifecycleCallback);
        ISLog.i(TAG, "Initial ADJust Done");
    }

    /**
     * key is passed straight through as the Adjust event token, with no revenue or parameters.
     */
    protected static void trackEvent(String key) {
        ISLog.i(TAG, "trackBillingEvent");
        AdjustEvent event = new AdjustEvent(key);
        Adjust.trackEvent(event);
    }

    /**
     * Sends the fixed launch-finished token from Constants; trackNickNameEvent below does the same
     * with the create-role token.
     */
    protected static void trackInitEvent() {
        ISLog.i(TAG, "trackInitEvent");
        AdjustEvent event = new AdjustEvent(Constants.ADJust_Event_FinishLaunching);
        Adjust.trackEvent(event);
    }

    protected static void trackNickNameEvent() {
        ISLog.i(TAG, "trackNickNameEvent");
        AdjustEvent event = new AdjustEvent(Constants.ADJust_Event_CreateRole);
        Adjust.trackEvent(event);
    }

    protected static void trackBillingEvent() {
        ISLog.i(TAG, "trackBillingEvent");
        AdjustEvent event = new AdjustEvent(Constants.ADJust_Event_Purchase);
        // Revenue uses the Product_Price and Product_Currency set for the current purchase. The
        // order id lets Adjust drop a repeated report of the same purchase.
        event.setRevenue(Constants.Product_Price, Constants.Product_Currency);
        event.setOrderId(Constants.Product_OrderID);
        Adjust.trackEvent(event);
    }
}
