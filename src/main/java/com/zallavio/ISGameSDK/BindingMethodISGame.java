package com.zallavio.ISGameSDK;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Activity for the SDK's own logins: the guest login, which the server knows by the device data,
 * and the relogin (Type "relogin"), which sends the relogin key. The server reply is handled in
 * done().
 */
public class BindingMethodISGame extends ISGameActivity implements BindingMethod {
    final static private String TAG = "BindingMethodISGame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ISLog.i(TAG, "launchMode = " + getIntent().getStringExtra("launchMode"));

        if ("relogin".equals(Constants.Type)) {
            ISLog.i(TAG, "Start Relogin");
            // The key goes as the password field.
            new Http_Platform(this).setUrl(Constants.API_RELOGIN).addIsgameParameters(Constants.ReloginKey).execute();
        } else {
            ISLog.i(TAG, "Start Guest Login");
            // Http_Platform adds device_id and device, by which the server finds the guest.
            new Http_Platform(this).setUrl(Constants.API_LOGIN_GUEST).execute();
        }
    }

    /**
     * A valid reply is a login: LoginStatus becomes "Fast", the game gets the login code and the
     * SDK closes. Otherwise the error dialog shows; after a failed relogin the login dialog comes
     * back, and only cu_fast_login closes the SDK.
     */
    public void done(JSONObject result) {
        ISLog.i(TAG, "done");
        ISLog.i(TAG, "Type = " + Constants.Type);
        JsonValid jsonV = new JsonValid(result);

        if (jsonV.isValid()) {
            ISLog.i(TAG, "Login Success");
            Constants.LoginStatus = "Fast";
            Constants.cal_ISGameCallback.ISGame_LoginCallback(Constants.LoginCode);
            ISGame.finishSDK();
            finish();
        } else {
            ISLog.i(TAG, "Login Error");
            AlertDialogErrorMsg _method_error_dialog = new AlertDialogErrorMsg(this, this, result);
            _method_error_dialog.initDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ISLog.i(TAG, "Type = " + Constants.Type);
                    if ("cu_fast_login".equals(Constants.Type)) {
                        ISGame.finishSDK();
                    } else if ("relogin".equals(Constants.Type)) {
                        Constants.ReloginKey = "";
                        ISGame.setType(TAG, "login");
                        Constants.bDialogLogin = true;
                    } else {
                        ISGame.setType(TAG, "login");
                    }
                    finish();
                }
            });
        }
    }

    public void showProgressDialog() {
        ISLog.i(TAG, "showProgressDialog");
        mProcessDialog = ProgressDialog.show(this, "", ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_wait_for_isgame_response"), true);
    }

    public void dismissProgressDialog() {
        ISLog.i(TAG, "dismissProgressDialog");
        if (mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
    }

    private static ProgressDialog mProcessDialog;
}
