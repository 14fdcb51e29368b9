/*
 * Base activity for the SDK's screens. Before super.onCreate it removes the title bar and applies
 * the configured locale and orientation. After that it holds the screen to the configured
 * orientation on configuration changes, forwards resume and pause to Adjust, and keeps one alert
 * dialog that is closed on pause.
 */
package com.zallavio.ISGameSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.adjust.sdk.Adjust;

public class ISGameActivity extends Activity {
	
	private AlertDialog mAlertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ISLog.i(getClass().getSimpleName(), "onCreate");
		ISLog.i(getClass().getSimpleName(), "Type = "+ Constants.Type);
		ISLog.i(getClass().getSimpleName(), "Uid = "+ Constants.ISGame_UID);

		Zone  mZone= new Zone(this);
		mZone .setLocale(Constants.ISGame_Locale);

		Orientation.setOrientation(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ISLog.i(getClass().getSimpleName(), "onActivityResult : requestCode = "+requestCode +" resultCode = "+ resultCode+" data = "+ data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		ISLog.i(getClass().getSimpleName(), "onConfigurationChanged");
		// Any configured value other than sensor portrait falls through to sensor landscape.
		if(newConfig.orientation != Constants.ISGame_Orientation) {
			if(Constants.ISGame_Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} 
	}

	protected void showAlert(final String msg,DialogInterface.OnClickListener listenerCancel) {
		ISLog.i(getClass().getSimpleName(), "showAlert : msg = "+msg);

		// Each call replaces the stored dialog, so dissmissAlert can only close the latest one.
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setTitle(ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_login_failed"));
		mAlertDialog.setMessage(msg);
		// The title and the button both use the isg_login_failed string. The button runs
		// listenerCancel, and setCancelable(false) stops the back key from closing the dialog.
		mAlertDialog.setButton(ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_login_failed"), listenerCancel);
		mAlertDialog.setCancelable(false);
		mAlertDialog.show();
	}

	protected void dissmissAlert() {
		ISLog.i(getClass().getSimpleName(), "dissmissAlert");

		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
		// Closing on pause keeps the dialog from outliving the visible activity.
		dissmissAlert();
	}
}
