/*
 * Runs as a single AsyncTask round trip. doInBackground fills the post map from the shared
 * Constants settings and the receipt, then calls HttpControler on a worker thread. onPostExecute
 * runs on the main thread and reads the reply through JsonValid, which writes the results back
 * into Constants before the ISBilling call.
 */
package com.zallavio.ISGameSDK;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a purchase receipt to ISG_PAYMENT_CHECK. The reply's msg_code, msg and Del_Receipt go to
 * the CheckMsg fields; code 200 goes on to the consume check, any other code to PurchaseError.
 * Call setReceipt before execute.
 */
public class Http_Payment_Check extends AsyncTask<String, Integer, JSONObject> {
    private static final String TAG = "Http_Payment_Check";
    private HashMap<String, String> mPostData = new HashMap<String, String>();
    private String Receipt;

    @Override
    protected JSONObject doInBackground(String... params) {
        ISLog.i(TAG, "doInBackground");
        mPostData.put("ClientID", Constants.ISGame_ClientID);
        mPostData.put("ClientSecret", Constants.ISGame_ClientSecrect);
        mPostData.put("Platform", Constants.Platform);
        mPostData.put("GameUid", Constants.Game_UID);
        mPostData.put("GameArea", Constants.Game_AreaID);
        mPostData.put("GameServer", Constants.Game_ServerID);
        mPostData.put("Device", Constants.DEVICE);
        mPostData.put("PayUserToken", Constants.GoogleIAB_PayUserToken);
        // connectServer URL-encodes every value, the receipt too.
        mPostData.put("Receipt", Receipt);
        // Only the key names are logged, so the client secret, token and receipt values stay out
        // of the log.
        ISLog.i(TAG, "mPostData = " + mPostData.keySet());
        return HttpControler.getInstance().connectServer(Constants.ISG_PAYMENT_CHECK, mPostData);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        ISLog.i(TAG, "onPostExecute");
        ISLog.i(TAG, "result = " + result);
        // A null reply reads as empty here, so getValue gives "" and the network-error branch
        // below is taken.
        JsonValid valid = new JsonValid(result);
        String msg_code = valid.getValue("msg_code");

        // For example, {"msg_code":"500"} passes this check and ends in PurchaseError(), while a
        // reply with no msg_code gives "" and fails it.
        if (CheckValue.checkValue(msg_code)) {
            Constants.CheckMsg_msg_code = msg_code;
            Constants.CheckMsg_msg = HttpControler.getInstance().UnicodeToString(valid.getValue("msg"));
            Constants.CheckMsg_Del_Receipt = valid.getValue("Del_Receipt");

            // msg_code is compared as text; optString turns a numeric 200 in the reply into "200"
            // as well.
            if ("200".equals(msg_code)) {
                ISLog.i(TAG, "Receipt checked");
                ISBilling.getInstance().CheckConsume();
            } else {
                ISLog.i(TAG, "Receipt check error");
                ISBilling.getInstance().PurchaseError();
            }
        } else {
            ISBilling.getInstance().PurchaseError("Payment Check 網路連線錯誤，請確認網路連線");
        }
    }

    /**
     * Returns this so the call chains, as in new Http_Payment_Check().setReceipt(r).execute().
     */
    protected Http_Payment_Check setReceipt(String receipt) {
        ISLog.i(TAG, "setReceipt");
        this.Receipt = receipt;
        return this;
    }
}
