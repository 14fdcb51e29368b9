/*
 * Fetches the product list with a GET and publishes it to the SDK state, then continues billing
 * setup. onPostExecute stores the raw array and a productId-to-consumable map in Constants. It
 * builds a comma-separated id list for the game callback, then runs the recoup check, the price
 * lookup and the init event, in that order.
 */
package com.zallavio.ISGameSDK;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Http_Product_List extends AsyncTask<String, Integer, JSONArray> {
    private static final String TAG = "Http_Product_List";

    @Override
    protected JSONArray doInBackground(String... params) {
        ISLog.i(TAG, "doInBackground");
        return HttpControler.getInstance().connectServer_Get(Constants.ISG_PID_URL);
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        ISLog.i(TAG, "onPostExecute");
        ISLog.i(TAG, "result = " + result);

        // Both containers are reset before filling, so a repeated fetch replaces the old list
        // instead of appending to it.
        Constants.Client_ProductList = "";

        Constants.Product_List_JSON = result;

        Constants.Product_List = new HashMap<String, String>();
        ISLog.i(TAG, "length = " + result.length());
        for (int i=0; i <result.length(); i++ ) {
            try {
                JSONObject JSONObj = result.getJSONObject(i);
                Constants.Product_List.put(JSONObj.getString("productId"), JSONObj.getString("consumable"));

                // A comma goes before every id after the first, so ids "a" and "b" give "a,b".
                if (i != 0) {
                    Constants.Client_ProductList += ",";
                }
                Constants.Client_ProductList += JSONObj.getString("productId");
            } catch (Exception e) {
                ISLog.ex(TAG, "ProductList " + e);
            }
        }

        ISLog.i(TAG, "Product_List = " + Constants.Product_List);
        ISLog.i(TAG, "Client_ProductList = " + Constants.Client_ProductList);

        if (Constants.ShowDemoInfo) {
            Toast.makeText(Constants.UnityActivity, "Product_List = " + Constants.Client_ProductList, Toast.LENGTH_SHORT).show();
            // The flag is cleared after showing, so the demo toast appears at most once.
            Constants.ShowDemoInfo = false;
        }

        Constants.cal_ISGameCallback.GoogleIAB_GetProductListCallback(Constants.Client_ProductList);

        ISBilling.getInstance().CheckRecoup();

        // The flag is set before GetPrice and the init event; ISAF.initialAF sets its own flag
        // before the same trackInitEvent call.
        Constants.InitBillingCheck = true;
        ISBilling.getInstance().GetPrice();

        ISGame_EventController.trackInitEvent();
        ISLog.i(TAG, "Callback Done");
    }
}
