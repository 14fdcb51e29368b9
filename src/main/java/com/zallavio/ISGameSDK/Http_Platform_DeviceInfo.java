/*
 * Registers device data with an OAuth server path in the background, without any UI. Callers set
 * the path and fields. postData merges in device data and posts with the same query string as
 * Http_Platform. onPostExecute saves any login code and keeps the raw reply in
 * Constants.RegDeviceResult.
 */
package com.zallavio.ISGameSDK;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

class Http_Platform_DeviceInfo extends AsyncTask<String, Integer, JSONObject> {
    private static final String TAG = "Http_Platform_DeviceInfo";
    private HashMap<String,String> mPostData;
    private String mApiUrl = "";

    public Http_Platform_DeviceInfo() {
        mPostData = new HashMap();
    }

    public Http_Platform_DeviceInfo setUrl(String path) {
        ISLog.i(TAG, "setUrl : " + path);
        this.mApiUrl = path;
        return this;
    }

    public Http_Platform_DeviceInfo addPostData(String name, String value) {
        ISLog.i(TAG, "addPostData :  name = " + name + " value = " + value);
        mPostData.put(name, value);

        return this;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        ISLog.i(TAG, "doInBackground");
        return postData();
    }

    private JSONObject postData() {
        ISLog.i(TAG, "postData");

        mPostData = HttpControler.getInstance().addDeviceData(mPostData);

        // Unlike Http_Platform, this logs the whole map with its values, not just the keys.
        ISLog.i(TAG, "mPostData = " + mPostData.toString());

        ISLog.i(TAG, "mApiUrl = " + mApiUrl);
        String Url = ISGame.getServerOAuth() + mApiUrl + "?client_id=" + Constants.ISGame_ClientID + "&redirect_uri=" + Constants.ISGame_Redirect_Uri + "&response_type=code&locale=" + Locale.getDefault();

        return HttpControler.getInstance().connectServer(Url, mPostData);
    }

    @Override
    protected void onPreExecute() {
        ISLog.i(TAG, "onPreExecute");
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        ISLog.i(TAG, "onPostExecute");
        ISLog.i(TAG, "result = " + result);
        // SaveLoginCode runs first, so Constants.LoginCode is updated before RegDeviceResult is
        // replaced.
        SaveLoginCode(result);
        Constants.RegDeviceResult = result;
    }

    /**
     * Follows the same rule as Http_Platform.isValid, so a code of "1" or "" leaves the earlier
     * LoginCode in place.
     */
    private boolean SaveLoginCode(JSONObject result) {
        ISLog.i(TAG, "SaveLoginCode");
        boolean flag = false;
        String code = new JsonValid(result).getValue("code");

        if (!"".equals(code) && !"1".equals(code)) {
            flag = true;
            Constants.LoginCode = code;
        }
        return flag;
    }
}
