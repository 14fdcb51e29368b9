/*
 * Turns a failed platform response into an alert dialog on the stored activity. getInstance keeps
 * one shared object: the callback and JSON from the first call are kept, and later calls only
 * replace the activity. As a result, initDialog always reads the first response it was given.
 * initDialog chooses the dialog by msgId. For 1411 it shows a confirm dialog offering to move the
 * sign-in to this device. For 1311 it shows a binding failure, and for any other code a login
 * failure.
 */
package com.zallavio.ISGameSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.adjust.sdk.Adjust;

import org.json.JSONObject;

class AlertDialogErrorMsg extends Activity {

    private static final String TAG = "AlertDialogErrorMsg";
    private static Activity mActivity = null;
    private static AlertDialogErrorMsg instance = null;

    private BindingMethod mCallback = null;
    private JSONObject mJson = null;

    public static AlertDialogErrorMsg getInstance(Activity _act, BindingMethod c, JSONObject json) {
        if (instance == null) {
            instance = new AlertDialogErrorMsg(_act, c, json);
        }

        mActivity = _act;
        return instance;
    }

    protected AlertDialogErrorMsg(Activity _act, BindingMethod c, JSONObject json) {
        super();

        mActivity = _act;
        mCallback = c;
        mJson = json;
    }

    /**
     * Returns this for chaining. The listener passed in serves as the only button of the error
     * dialogs and as the cancel button of the confirm dialog.
     */
    public AlertDialogErrorMsg initDialog(DialogInterface.OnClickListener listenerCancel) {
        ISLog.i(TAG, "initDialog");
        JsonValid valid = new JsonValid(mJson);

        String msgId = valid.getValue("msgId");
        String msg = valid.getValue("msg");
        if ("1411".equals(msgId)) {
            JSONObject device = valid.getObject("device");
            JsonValid device_json = new JsonValid(device);
            String value = device_json.getValue("name");
            String device_name = "unknown";
            try {
                // For a name such as "Android,ModelA,9,x", removing "Android," and splitting into
                // at most three parts gives ModelA and 9, joined by an HTML line break. A null
                // name, or one with fewer than two parts, throws here and leaves device_name as
                // unknown.
                String[] device_info = value.replace("Android,", "").split(",", 3);
                device_name = device_info[0] + "<br />" + device_info[1];
            } catch (Exception e) {

            }

            String msg_has_signin__another_device =
                    ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_has_signin_by_other_device");

            // The resource string is used as a format filled with the device text. The result
            // holds HTML, which the next step parses into styled text.
            msg_has_signin__another_device = String.format(msg_has_signin__another_device, device_name);
            Spanned _msg;
            // The two-argument fromHtml exists only from API 24, so older devices fall back to the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _msg = Html.fromHtml(msg_has_signin__another_device, Html.FROM_HTML_MODE_LEGACY);
            } else {
                _msg = Html.fromHtml(msg_has_signin__another_device);
            }
            DialogInterface.OnClickListener listenerYes = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    ISLog.i(TAG, "onClick");
                    // Confirming posts the device's validKey to the change-device API. The reply
                    // goes to the callback stored at construction, not to this dialog.
                    new Http_Platform(mCallback).setUrl(Constants.API_CHANGE_DEVICE)
                            .addPostData("valid_code", device_json.getValue("validKey"))
                            .execute();
                }
            };
            showConfirmMSG(_msg, listenerYes, listenerCancel);
        } else if ("1311".equals(msgId)) {
            ISLog.i(TAG, "error : " + msg);

            showErrorMessage(
                    ResourceIDHelper.getInstance(Constants.SDKActivity).getString("bind_failure"),
                    msg,
                    listenerCancel
            );

        } else {
            showErrorMessage(
                    ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_login_failed"),
                    msg,
                    listenerCancel
            );
        }

        return this;
    }

    private void showErrorMessage(String title, String message, DialogInterface.OnClickListener listener) {
        ISLog.i(TAG, "showErrorMessage : title = " + title + " message = " + message);

        // Because it is not cancelable, the dialog closes only through its button, not by back
        // press or an outside tap.
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(mActivity);
        MyAlertDialog.setTitle(title);
        MyAlertDialog.setMessage(message);
        MyAlertDialog.setPositiveButton(
                ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_dialog_confirm"),
                listener
        ).setCancelable(false);

        MyAlertDialog.show();
    }

    private void showConfirmMSG(Spanned message, DialogInterface.OnClickListener listenerYes, DialogInterface.OnClickListener listenerNo) {
        ISLog.i(TAG, "showConfirmMSG");

        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(mActivity);
        MyAlertDialog.setTitle("Tip");
        MyAlertDialog.setMessage(message);

        MyAlertDialog.setPositiveButton(
                ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_dialog_confirm"),
                listenerYes
        ).setNegativeButton(
                ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_dialog_cancel"),
                listenerNo
        ).setCancelable(false);

        MyAlertDialog.show();
    }

    /**
     * Forwards lifecycle events to Adjust so it can track the session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }
}
