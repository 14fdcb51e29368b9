/*
 * Connects the game to AppsFlyer. initialAF configures and starts tracking, registers a conversion
 * listener and signals init to the event controller. The other methods send events tagged with a
 * player id built from Constants, read cached conversion data, or set hashed emails. The customer
 * user id is reset on each trackEvent call, so it follows the current area, server and user.
 */
package com.zallavio.ISGameSDK;

import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class ISAF {
    private static final String TAG = "ISAF";
    private ISAF() {

    }

    private static ISAF instance = null;

    public static ISAF getInstance() {
        if (instance == null) {
            instance = new ISAF();
        }
        return instance;
    }

    protected void initialAF() {
        ISLog.i(TAG, "InitialAF Start");
        // Project number, currency and the tracking opt-out are all set before startTracking is
        // called.
        AppsFlyerLib.getInstance().setGCMProjectNumber(Constants.Google_ClientID);
        AppsFlyerLib.getInstance().setCurrencyCode(Constants.AF_CurrencyCode);

        if (Constants.AF_DeviceTrackingDisabled) {
            AppsFlyerLib.getInstance().setDeviceTrackingDisabled(true);
        }

        AppsFlyerLib.getInstance().startTracking(Constants.SDKApplication, Constants.AF_DevKey);

        AppsFlyerLib.getInstance().registerConversionListener(Constants.SDKApplication, new AFConversionListener(Constants.SDKApplication));

        // Like Http_Product_List, this sets its own init flag before calling
        // ISGame_EventController.trackInitEvent.
        Constants.InitAFCheck = true;

        ISGame_EventController.trackInitEvent();
        ISLog.i(TAG, "InitialAF Done");
    }

    public void trackEvent(String eventName, String eventValues) {
        ISLog.i(TAG, "trackEvent : Name = " + eventName + " Values = " + eventValues);

        ISLog.i(TAG, "SDKMode = " + Constants.SDKMode);
        // SDKMode picks the id format. With area "1", server "2", Game_UID "77" and ISGame_UID
        // "9", true gives "1_2_77" and false gives "1_2_77_9".
        if (Constants.SDKMode) {
            String CustomerUserID = Constants.Game_AreaID + "_" + Constants.Game_ServerID + "_" + Constants.Game_UID;
            AppsFlyerLib.getInstance().setCustomerUserId(CustomerUserID);
            ISLog.i(TAG, "CustomerUserID =" + CustomerUserID);
        } else {
            String CustomerUserID = Constants.Game_AreaID + "_" + Constants.Game_ServerID + "_" + Constants.Game_UID + "_" + Constants.ISGame_UID;
            AppsFlyerLib.getInstance().setCustomerUserId(CustomerUserID);
            ISLog.i(TAG, "CustomerUserID = " + CustomerUserID);
        }

        // A null value string is sent as "" instead of being passed to AFUtils as null.
        if (eventValues == null) {
            eventValues = "";
        }

        try {
            AFUtils.trackAFEvent(Constants.SDKApplication, eventName, eventValues);
        } catch (JSONException e) {
            ISLog.i(TAG, "eventValues format invalidate!!");
        }
    }

    public void trackBillingEvent() {

        ISLog.i(TAG, "trackBillingEvent");

        JSONObject j = new JSONObject();
        // If a put fails, the stack trace is printed and the partly filled object is still sent.
        try {
            j.put("af_revenue", Constants.Product_Price);
            j.put("af_content_type", Constants.Product_Type);
            j.put("af_content_id", Constants.Product_ID);
            j.put("af_currency", Constants.Product_Currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        trackEvent(Constants.Event_Purchase, j.toString());
    }

    public String getConversionData() {
        ISLog.i(TAG, "getConversionData");
        // Reads the "af_conversiondata" preference with "{}" as default. An empty object, stored
        // or default, is replaced by a fixed notice asking the user to check the network and
        // reopen the app.
        String AF_Info = PreferenceManager.getDefaultSharedPreferences(Constants.SDKApplication).getString("af_conversiondata", "{}");

        if ("{}".equals(AF_Info)) {
            AF_Info = "未取得AF資訊，請確認網路是否正常，並重新開啟本程式再使用這項功能";
        }

        ISLog.i(TAG, "AF Info = " + AF_Info);
        return AF_Info;
    }

    public void setUserEmails(String... userEmails) {
        ISLog.i(TAG, "setUserEmails");
        // The addresses are handed to AppsFlyer with the MD5 crypt type.
        AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, userEmails);
    }
}
