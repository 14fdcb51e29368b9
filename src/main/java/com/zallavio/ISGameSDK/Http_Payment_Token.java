/*
 * Requests a payment user token in the background and routes the purchase flow on the answer.
 * postData posts client credentials, game identity, device and the hash from setHash to the
 * payment-user-register URL, and onPostExecute reads msg_code from the reply. Code "200" stores
 * PayUserToken in Constants and starts the Google purchase through ISBilling, and any other code
 * reports a buy error. A reply without a usable msg_code reports a network error. setHash has to
 * be called before execute, because postData reads Hash on the worker thread.
 */
package com.zallavio.ISGameSDK;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public class Http_Payment_Token extends AsyncTask<String, Integer, JSONObject> {
    private static final String TAG = "Http_Payment_Token";
    private HashMap<String, String> mPostData = new HashMap();
    private String Hash;

    @Override
    protected JSONObject doInBackground(String... params) {
        ISLog.i(TAG, "doInBackground");
        return postData();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        ISLog.i(TAG, "onPostExecute");
        ISLog.i(TAG, "result = " + result);
        String msg_code = "", msg = "", PayUserToken = "", Expiration = "";

        // A null result makes getString throw, and the catch leaves msg_code as "", so the
        // network-error branch below is taken.
        try {
            msg_code = result.getString("msg_code");
        } catch (Exception e1) {
            ISLog.ex(TAG, "Get msg_code : " + e1);
        }

        ISLog.i(TAG, "msg_code = " + msg_code);
        if (CheckValue.checkValue(msg_code)) {
            try {
                msg = result.getString("msg");
            } catch (Exception e1) {
                ISLog.ex(TAG, "Get msg : " + e1);
            }

            try {
                PayUserToken = result.getString("PayUserToken");
            } catch (Exception e1) {
                ISLog.ex(TAG, "Get PayUserToken : " + e1);
            }

            try {
                Expiration = result.getString("Expiration");
            } catch (Exception e1) {
                ISLog.ex(TAG, "Get Expiration : " + e1);
            }

            // msg is decoded by UnicodeToString before it is logged or passed on in the error
            // callback.
            msg = HttpControler.getInstance().UnicodeToString(msg);
            ISLog.i(TAG, "msg = " + msg);
            ISLog.i(TAG, "PayUserToken = " + PayUserToken);
            ISLog.i(TAG, "Expiration = " + Expiration);

            // PayUserToken is stored before StartGoogleBuy is called, while Expiration is only
            // logged.
            if ("200".equals(msg_code)) {
                ISLog.i(TAG, "購買完成 : 取得Google IAB Token作業完成");
                Constants.GoogleIAB_PayUserToken = PayUserToken;
                ISBilling.getInstance().StartGoogleBuy();
            } else {
                ISLog.i(TAG, "購買錯誤 : 取得Google IAB Token作業錯誤");
                Constants.cal_ISGameCallback.GoogleIAB_BuyProductErrorCallback(msg_code + " : " + msg);
            }
        } else {
            // The same network message goes to the recoup error callback while
            // Constants.Recoup_Receipt is set, and to the buy error callback otherwise.
            if (Constants.Recoup_Receipt) {
                Constants.cal_ISGameCallback.GoogleIAB_RecoupErrorCallback("Get Token " + " 網路連線錯誤，請確認網路連線");
            } else {
                Constants.cal_ISGameCallback.GoogleIAB_BuyProductErrorCallback("Get Token" + " 網路連線錯誤，請確認網路連線");
            }
        }
    }

    private JSONObject postData() {
        ISLog.i(TAG, "postData");
        mPostData.put("ClientID", Constants.ISGame_ClientID);
        mPostData.put("ClientSecret", Constants.ISGame_ClientSecrect);
        mPostData.put("Platform", Constants.Platform);
        mPostData.put("GameUid", Constants.Game_UID);
        mPostData.put("GameArea", Constants.Game_AreaID);
        mPostData.put("GameServer", Constants.Game_ServerID);
        mPostData.put("Device", Constants.DEVICE);

        ISLog.i(TAG, "Hash = " + Hash);
        // If setHash was never called, Hash is null and replace throws. The catch leaves
        // Encode_hash as "", which logs "No Hash" and is still posted under the Hash key.
        String Encode_hash = "";
        try {
            // Drops line feeds, so a hash that ends in a newline is posted without it;
            // connectServer URL-encodes it with the other fields.
            Encode_hash = Hash.replace("\n", "");
        } catch (Exception e) {
            ISLog.ex(TAG, "Encode Hash : " + e);
        }

        if (!CheckValue.checkValue(Encode_hash)) {
            ISLog.i(TAG, "No Hash");
        }
        ISLog.i(TAG, "Encod Hash = " + Encode_hash);
        mPostData.put("Hash", Encode_hash);

        ISLog.i(TAG, "mPostData = " + mPostData.keySet());
        return HttpControler.getInstance().connectServer(Constants.ISG_PAYMENT_USER_REGISTER, mPostData);
    }

    /**
     * Returns this so the call chains into execute, e.g. new
     * Http_Payment_Token().setHash(h).execute().
     */
    protected Http_Payment_Token setHash(String hash) {
        ISLog.i(TAG, "setHash : " + hash);
        this.Hash = hash;
        return this;
    }
}
