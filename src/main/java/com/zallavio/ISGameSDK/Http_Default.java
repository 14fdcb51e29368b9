/*
 * Posts device data plus platform, bundle id and app version to the default-data page on the
 * server that ISGame.getServerOAuth returns, and only logs the reply. It then starts the
 * product-list load.
 */
package com.zallavio.ISGameSDK;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fetches the default data for this client and device from the selected OAuth server, then loads
 * the product list.
 */
public class Http_Default extends AsyncTask<String, Integer, JSONObject> {
    private static final String TAG = "Http_Default";
    private static final String API_DEFAULT_DATA = "sdk_default.html";

    @Override
    protected JSONObject doInBackground(String... params) {
        ISLog.i(TAG, "doInBackground");
        HashMap<String, String> mPostData = HttpControler.getInstance().addDeviceData(new HashMap<String, String>());
        mPostData.put("platform", "Android");
        mPostData.put("bundle_id", Constants.Bundle_ID);
        mPostData.put("app_version", Constants.App_Version);
        // Locale.getDefault() is turned into text in a form such as "en_US", and client_id comes
        // from the manifest settings.
        String Url = ISGame.getServerOAuth() + API_DEFAULT_DATA + "?client_id=" + Constants.ISGame_ClientID + "&locale=" + Locale.getDefault();
        return HttpControler.getInstance().connectServer(Url, mPostData);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        ISLog.i(TAG, "onPostExecute");
        ISLog.i(TAG, "result = " + result);
        // Runs whatever the result is, null included, so the product list loads even when the
        // default-data request fails.
        HttpControler.getInstance().getProductList();
    }
}
