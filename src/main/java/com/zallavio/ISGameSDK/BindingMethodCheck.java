/*
 * An activity that asks the platform whether the current UID is bound and routes on the answer.
 * onCreate posts the UID, and the reply arrives in done. A valid reply records the binding in
 * static fields. msgId 1002 starts the Facebook or Google binding activity, or flags guest
 * binding, depending on Constants.Type. Any other code shows an error dialog whose OK button ends
 * the SDK session. On Android 6 and later, the Google route first checks the GET_ACCOUNTS runtime
 * permission.
 */
package com.zallavio.ISGameSDK;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.json.JSONObject;

public class BindingMethodCheck extends ISGameActivity implements BindingMethod {

    private static final String TAG = "BindingMethodCheck";

    /**
     * Static and shared across instances. showProgressDialog has to run before
     * dismissProgressDialog, which calls isShowing on this field without a null check.
     */
    private static ProgressDialog mProcessDialog = null;

    /**
     * Set by done on a valid reply. Because they are static, they outlive this activity.
     */
    protected static boolean BindingState = false;
    protected static String BindingName = "";
    protected static String BindingInfo = "";

    /**
     * Request code passed to requestPermissions. The result is delivered to the SDK activity, not
     * to this one.
     */
    private static final int GET_ACCOUNTS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check starts as soon as the activity is created, with this activity passed as the
        // BindingMethod callback.
        new Http_Platform(this).setUrl(Constants.API_BINDING_CHECK).addPostData("uid", Constants.ISGame_UID).execute();
    }

    public void done(JSONObject result) {
        ISLog.i(TAG, "done");
        ISLog.i(TAG, "Type = " + Constants.Type);

        JsonValid valid = new JsonValid(result);
        String msgId = valid.getValue("msgId");
        // Shown on the SDK activity, which stays until the OK button ends the SDK session; this
        // activity finishes below.
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(Constants.SDKActivity);
        MyAlertDialog.setTitle("綁定狀態");
        MyAlertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ISGame.finishSDK();
            }
        });

        // isValid is tested before msgId, so a valid reply takes this branch whatever msgId it
        // carries.
        if (valid.isValid()) {
            ISLog.i(TAG, "已綁定");
            Constants.bDialogBinding = false;
            Constants.bDialogBindingSuccess = true;
            BindingState = true;
            BindingName = valid.getValue("username");
            BindingInfo = "已綁定";
        } else if ("1002".equals(msgId)) {
            ISLog.i(TAG, "未綁定");
            // Ends this activity first. The next flow is launched from the SDK activity, so it
            // does not need this one to stay open.
            finish();
            if ("cu_fb_binding".equals(Constants.Type)) {
                ISLog.i(TAG, "Start cu_fb_binding");
                startFBFlow();
            } else if ("cu_google_binding".equals(Constants.Type)) {
                ISLog.i(TAG, "Start cu_google_binding");
                checkPermission();
            } else {
                ISLog.i(TAG, "Start DialogBindingGuest");
                // When Constants.Type names neither Facebook nor Google, guest binding is
                // requested through setType and the bDialogBinding flag.
                ISGame.setType(TAG, "binding");
                Constants.bDialogBinding = true;
            }
        } else if ("8".equals(msgId)) {
            ISLog.i(TAG, "UID錯誤");
            MyAlertDialog.setMessage("UID錯誤");
            MyAlertDialog.show();
        } else {
            ISLog.i(TAG, "綁定失敗: " + valid.getValue("msg"));
            MyAlertDialog.setMessage("綁定失敗");
            MyAlertDialog.show();
        }
        finish();
    }

    /**
     * Below Android 6, permissions are granted at install, so the Google flow starts at once. On 6
     * and later it starts only if GET_ACCOUNTS is already granted; otherwise a permission request
     * is made.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    Constants.SDKActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

                ISLog.i(TAG, "check Permission");

                getPermission();

            } else {
                ISLog.i(TAG, "Start Google Init");

                startGoogleFlow();
            }
        } else {
            ISLog.i(TAG, "Start Google Init");

            startGoogleFlow();
        }
    }

    /**
     * Repeats the same check, so it is also correct when called directly. When a request is made,
     * this method starts no flow itself.
     */
    public void getPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    Constants.SDKActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

                ISLog.i(TAG, "get Permission");

                ActivityCompat.requestPermissions(
                        Constants.SDKActivity,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        GET_ACCOUNTS
                );
            } else {
                ISLog.i(TAG, "Start Google Init");

                startGoogleFlow();
            }
        } else {
            ISLog.i(TAG, "Start Google Init");

            startGoogleFlow();
        }
    }

    /**
     * Launches the binding activity by class name from the SDK activity, then finishes this one.
     */
    private void startFBFlow() {
        ISLog.i(TAG, "startFBFlow");
        Intent mIntent = new Intent();
        mIntent.setClassName(Constants.SDKActivity, "com.zallavio.ISGameSDK.BindingMethodFB");
        Constants.SDKActivity.startActivity(mIntent);
        finish();
    }

    public void startGoogleFlow() {
        ISLog.i(TAG, "startGoogleFlow");
        Intent mIntent = new Intent();
        mIntent.setClassName(Constants.SDKActivity, "com.zallavio.ISGameSDK.BindingMethodGoogle");
        Constants.SDKActivity.startActivity(mIntent);
        finish();
    }

    /**
     * Shows an indeterminate dialog with an empty title on this activity.
     */
    public void showProgressDialog() {
        ISLog.i(TAG, "showProgressDialog");
        mProcessDialog = ProgressDialog.show(
                this,
                "",
                ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_wait_for_isgame_response"),
                true
        );
    }

    /**
     * Also finishes this activity, so this call ends the check screen as well as the dialog.
     */
    public void dismissProgressDialog() {
        ISLog.i(TAG, "dismissProgressDialog");
        if (mProcessDialog.isShowing())
            mProcessDialog.dismiss();

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
