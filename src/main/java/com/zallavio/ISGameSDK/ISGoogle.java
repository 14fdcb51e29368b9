/*
 * Lazily created singleton that starts the ISGoogleAuthUtility activity from the activity held in
 * Constants.UnityActivity. It passes an "action" extra of "login" or "logout", and that activity
 * reads the extra in onCreate to choose its flow.
 */
package com.zallavio.ISGameSDK;

import android.content.Intent;

public class ISGoogle {
    private static final String TAG = "ISGoogle";
    private static ISGoogle instance = null;

    private ISGoogle() {
    }

    public static ISGoogle getInstance() {
        if (instance == null) {
            instance = new ISGoogle();
        }

        return instance;
    }

    public void Login() {

        ISLog.i(TAG , "Start Google Login");

        Intent _intent = new Intent();
        // The target activity is named by a string, so renaming ISGoogleAuthUtility does not break
        // compilation here.
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISGoogleAuthUtility");
        _intent.putExtra("action", "login");
        Constants.UnityActivity.startActivity(_intent);
    }

    public void Logout() {
        ISLog.i(TAG , "Start Google Logout");

        Intent _intent = new Intent();
        _intent.setClassName(Constants.UnityActivity, "com.zallavio.ISGameSDK.ISGoogleAuthUtility");
        _intent.putExtra("action", "logout");
        Constants.UnityActivity.startActivity(_intent);
    }
}
