/*
 * Posts form data to one URL in the background and logs the JSON reply. The URL and fields are set
 * with chained calls before execute; postData adds device, client and user fields on the worker
 * thread and calls the shared HttpControler. Each instance can be executed once.
 */
package com.zallavio.ISGameSDK;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 *  一般 Http 連線
 *
 */
public class Http_Alone extends AsyncTask<String, Integer, JSONObject>{
    private static final String TAG = "Http_Alone";
    private HashMap<String, String> mPostData ;
    private String mApiUrl;
    public Http_Alone(){
        // An empty URL and map until the setters are called.
        mApiUrl = "";
        mPostData = new HashMap<String,String>();
    }
    public Http_Alone setUrl(String path){
        ISLog.i(TAG, "setUrl : "+path);
        mApiUrl = path;
        return this;
    }
    public Http_Alone addPostData(String name ,String value){
        ISLog.i(TAG, "addPostData :  name = "+name+" value = "+value);
        // A repeated name overwrites the earlier value.
        mPostData.put(name, value);
        return this;
    }
    @Override
    protected JSONObject doInBackground(String... params) {
    ISLog.i(TAG, "doInBackground");
        return postData();
    }
    @Override
    protected void onPostExecute(JSONObject result) {
	ISLog.i(TAG, "onPostExecute");
	ISLog.i(TAG, "result = "+result);
    }
    private JSONObject postData() {
	ISLog.i(TAG, "postData");
        // device_id, mac, imei, device, client_id and uid always replace caller values with the
        // same names.
        mPostData = HttpControler.getInstance().addDeviceData(mPostData);
        mPostData.put("client_id" , Constants.ISGame_ClientID);
        mPostData.put("uid" , Constants.Game_UID);
        ISLog.i(TAG, "mPostData = "+mPostData.toString());
        return HttpControler.getInstance().connectServer(mApiUrl, mPostData);
    }
}
