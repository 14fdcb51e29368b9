/*
 * Sends an account or login request to an OAuth server path while a progress dialog shows, then
 * hands the JSON reply to a BindingMethod. The constructor shows the dialog at once, and the
 * builder methods set the path and form fields. doInBackground adds device data and posts.
 * onPostExecute records any login code in Constants, then calls done and closes the dialog.
 */
package com.zallavio.ISGameSDK;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

class Http_Platform extends AsyncTask<String, Integer, JSONObject> {
    private static final String TAG = "Http_Platform";
    private JSONObject RespData;
    private BindingMethod mCallback;
    private HashMap<String,String> mPostData;
    private String mApiUrl = "";
    private String _username, _password;
    /**
     * The dialog is shown on construction and only onPostExecute dismisses it, so every instance
     * built has to be executed.
     */
    public Http_Platform(BindingMethod callback) {
        mCallback = callback;
        RespData = new JSONObject();
        mPostData = new HashMap();
        mCallback.showProgressDialog();
    }

    public Http_Platform setUrl(String path) {
        ISLog.i(TAG, "setUrl : " + path);
        this.mApiUrl = path;
        return this;
    }

    public Http_Platform addPostData(String name, String value) {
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

        ISLog.i(TAG, "mPostData = " + mPostData.keySet());

        ISLog.i(TAG, "mApiUrl = " + mApiUrl);
        // The query carries the client id, redirect URI, response_type=code and the default
        // locale; e.g. path "/login" gives
        // ".../login?client_id=...&response_type=code&locale=zh_TW".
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

        RespData = result;
        isValid();

        // done runs after isValid has updated Constants.LoginCode and before the dialog is
        // dismissed.
        mCallback.done(result);
        mCallback.dismissProgressDialog();
    }


    /**
     * params[0] is the access token and params[1] the app id, so at least two are required. A
     * third argument's value is not read; its presence only adds the stored ISGame_UID as uid.
     */
    public Http_Platform addParty3rdParameters(String... params) {
        ISLog.i(TAG, "addParty3rdParameters");

        mPostData.put("access_token", params[0]);
        mPostData.put("app_id", params[1]);

        if (params.length == 3) {
            ISLog.i(TAG, "length == 3");
            mPostData.put("uid", Constants.ISGame_UID);
        }
        return this;
    }

    /**
     * One argument posts only a password, and two post username and password and keep them in
     * fields. Any other count adds nothing.
     */
    public Http_Platform addIsgameParameters(String... params) {
        ISLog.i(TAG, "addIsgameParameters");
        if (params.length == 1) {
            ISLog.i(TAG, "length == 1");
            mPostData.put("password", params[0]);

        } else if (params.length == 2) {
            ISLog.i(TAG, "length == 2");

            _username = params[0];
            _password = params[1];

            mPostData.put("username", _username);
            mPostData.put("password", _password);
        }
        return this;
    }

    /**
     * The response code goes to Constants.LoginCode unless it is "" or "1"; e.g. code "abc123" is
     * stored and true is returned.
     */
    private boolean isValid() {
        boolean flag = false;
        String code = new JsonValid(RespData).getValue("code");

        if (!"".equals(code) && !"1".equals(code)) {
            flag = true;
            Constants.LoginCode = code;
        }

        return flag;
    }
}
