/*
 * Entry activity of the SDK that turns Constants.Type into the next step. onCreate does one of
 * three things: it starts another SDK activity by class name, it reports a refusal through
 * Constants.cal_ISGameCallback and finishes, or it only raises a flag in Constants. CheckDialog
 * later reads those flags and builds the login, binding, binding-success or maintenance dialog.
 * Google login first passes a GET_ACCOUNTS runtime permission check on Android 6.0 and later. The
 * activity registers itself as Constants.SDKActivity, which the started flows and the dialogs use
 * as their context.
 */
package com.zallavio.ISGameSDK;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class ISGameLaunchActivity extends ISGameActivity{

	private static final String TAG ="ISGameLaunchActivity";
	/**
	 * Request code passed to requestPermissions. onRequestPermissionsResult does not compare it
	 * and re-reads the permission state instead.
	 */
	private static final int GET_ACCOUNTS = 1;
	protected static AlertDialog.Builder builder;
	/**
	 * Static so the extras read in onCreate are still there when CheckDialog builds the
	 * maintenance dialog.
	 */
	protected static String Maintain_message = "";
	protected static String Maintain_url =	null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.SDKActivity = this;

		// Example for type login: if CheckValue accepts ReloginKey, the saved login resumes
		// through BindingMethodISGame; otherwise the login dialog flag is set. For cu_relogin with
		// a rejected key, the game receives "nonlogin" and the SDK finishes.
		if ("login".equals(Constants.Type)||"cu_relogin".equals(Constants.Type)){
			if (CheckValue.checkValue(Constants.ReloginKey) || "login".equals(Constants.Type)){
				if (CheckValue.checkValue(Constants.ReloginKey)){
					ISLog.i(TAG, "Relogin Start");
					// The type is switched to relogin before BindingMethodISGame starts.
					ISGame.setType(TAG,"relogin");
					Intent _intent = new Intent();
					_intent.setClassName(this, "com.zallavio.ISGameSDK.BindingMethodISGame");
					startActivity(_intent);
				}else{
					Constants.bDialogLogin = true;
				}
			}else{
				Constants.cal_ISGameCallback.ISGame_LoginCallback("nonlogin");
				ISGame.finishSDK();
			}
		}else if ("cu_relogin".equals(Constants.Type)){
			if("".equals(Constants.ReloginKey)){
				ISLog.i(TAG, "No Login");
				Constants.cal_ISGameCallback.ISGame_LoginCallback("nonlogin");
				ISGame.finishSDK();
			}else{
				ISLog.i(TAG, "Start Login or Binding");
				Constants.bDialogLogin = true;
			}
			finish();
		}else if("cu_fast_login".equals(Constants.Type)){
			ISLog.i(TAG, "cu_fast_login");
			ISLog.i(TAG, "Local = "+Constants.ISGame_Locale);
			// A user ID accepted by CheckValue means someone is already logged in. Fast login is
			// then refused with "Need Logout" and this activity finishes; the Facebook and Google
			// branches below do the same.
			if(CheckValue.checkValue(Constants.ISGame_UID)){
				ISLog.i(TAG, "Need Logout");
				Constants.cal_ISGameCallback.ISGame_BindingCallback(false,"","Need Logout");
				finish();
			}else{
				Intent _intent = new Intent();
				_intent.putExtra("launchMode", "fast_login");
				_intent.setClassName(Constants.SDKActivity, "com.zallavio.ISGameSDK.BindingMethodISGame");
				startActivity(_intent);
			}
		}else if("cu_fb_login".equals(Constants.Type)){
			if(CheckValue.checkValue(Constants.ISGame_UID)){
				ISLog.i(TAG, "Need Logout");
				Constants.cal_ISGameCallback.ISGame_BindingCallback(false,"","Need Logout");
				finish();
			}else{
				ISLog.i(TAG, "startFBLoginFlow");
				Intent _intent = new Intent();
				_intent.setClassName(Constants.SDKActivity, "com.zallavio.ISGameSDK.BindingMethodFB");
				Constants.SDKActivity.startActivity(_intent);
			}
		}else if("cu_google_login".equals(Constants.Type) ){
			if(CheckValue.checkValue(Constants.ISGame_UID)){
				ISLog.i(TAG, "Need Logout");
				Constants.cal_ISGameCallback.ISGame_BindingCallback(false,"","Need Logout");
				finish();
			}else{
				// Google login starts only after the permission check in checkPermission.
				checkPermission();
			}
		}else if("binding".equals(Constants.Type) || "cu_fb_binding".equals(Constants.Type) || "cu_google_binding".equals(Constants.Type)){
			ISLog.i(TAG, "binding");
			// With no logged-in user, plain binding offers the guest binding dialog, while the cu_
			// binding types are refused with "nonlogin". A logged-in user goes on to
			// BindingMethodCheck.
			if(!CheckValue.checkValue(Constants.ISGame_UID)){
				if ("binding".equals(Constants.Type)){
					ISLog.i(TAG, "Show DialogBindingGuest ");
					Constants.bDialogBinding = true;
				}else{
					ISLog.i(TAG, "No Login");
					Constants.cal_ISGameCallback.ISGame_BindingCallback(false,"","nonlogin");
					finish();
				}
			}else{
				ISLog.i(TAG, "Show DialogBindingSuccess And Binding");
				Intent _intent = new Intent();
				_intent.setClassName(this, "com.zallavio.ISGameSDK.BindingMethodCheck");
				startActivity(_intent);
			}
		}else if("cu_maintain".equals(Constants.Type)){
			ISLog.i(TAG, "cu_maintain");
			// getStringExtra returns null for an absent extra, and these values reach
			// DialogMaintain.create as they were read.
			Maintain_url = getIntent().getStringExtra("url");
			Maintain_message = getIntent().getStringExtra("message");
			Constants.bDialogMaintain = true;
		}else{
			// Unknown types close the activity without any callback.
			ISLog.i(TAG, "type error");
			finish();
		}

	}

	/**
	 * Runs on every start and resume. The login, binding and maintenance flags stay set, so their
	 * dialogs are made again each time, closing an earlier login or binding dialog first; the
	 * binding success flag is cleared once its dialog is made. It also reapplies activity,
	 * orientation and locale first.
	 */
	private void CheckDialog() {
		ISLog.i(TAG,"CheckDialog");
		ISLog.i(TAG, "Type = "+ Constants.Type);
		ISLog.i(TAG, "LoginStatus = "+ Constants.LoginStatus);
		// --------------------------------------------
		Constants.SDKActivity = this;
		Orientation.setOrientation(this);

		Zone  mZone= new Zone(this);
		mZone .setLocale(Constants.ISGame_Locale);
		// -------------------------------------------
		if(Constants.bDialogLogin==true){
			ISLog.i(TAG, "Start Check LoginDialog");
			try {
				// Closes the dialog of an earlier start or resume before making a new one.
				if (Constants.mDialogLogin.isShowing()) {
					Constants.mDialogLogin.dismiss();
				}
			} catch (Exception e) {
				ISLog.ex(TAG,"LoginDialog Dismiss");
			}
			try {
				ISLog.i(TAG, "Show LoginDialog");
				Constants.mDialogLogin = DialogLogin.create(this);
				Constants.mDialogLogin.showDialog();
			} catch (Exception e) {
				ISLog.ex(TAG,"Non LoginDialog");
			}
		}
		// -------------------------------------------
		if(Constants.bDialogBinding==true){
			ISLog.i(TAG, "Start Check BindingDialog");
			try {
				if (Constants.mDialogBinding.isShowing()) {
					Constants.mDialogBinding.dismiss();
				}
				ISLog.i(TAG, "DialogBinding Dismiss");
			} catch (Exception e) {
				ISLog.ex(TAG,"DialogBinding Dismiss");
			}
			try {
				ISLog.i(TAG, "UID = "+ Constants.ISGame_UID);
				Constants.mDialogBinding = DialogBindingGuest.create(this);
				Constants.mDialogBinding.showDialog();
			} catch (Exception e) {
				ISLog.ex(TAG,"Non BindingDialog");
			}
		}
		// -------------------------------------------
		if(Constants.bDialogBindingSuccess==true){
			ISLog.i(TAG, "Start Check BindingSuccessDialog");
			try {

				ISLog.i(TAG, "UID = "+ Constants.ISGame_UID);
				// Clearing this flag stops later CheckDialog runs from rebuilding the guest
				// binding dialog once binding has succeeded.
				Constants.bDialogBinding = false;
				// An account found already bound has no binding dialog to close.
				if (Constants.mDialogBinding != null) Constants.mDialogBinding.dismiss();
				// ---------------------------------------------------------------------
				Constants.bDialogBindingSuccess = false;
				// Reads the result that BindingMethodCheck left in its static fields. The success
				// flag is already cleared, so a failure while creating the dialog is only logged
				// and is not retried on the next start or resume.
				Constants.mDialogBindingSuccess = DialogBindingSuccess.create(Constants.SDKActivity
						,BindingMethodCheck.BindingState
						,BindingMethodCheck.BindingName
						,BindingMethodCheck.BindingInfo);
				Constants.mDialogBindingSuccess.showDialog();
			} catch (Exception e) {
				ISLog.ex(TAG,"Non BindingSuccessDialog");
			}
		}
		// -------------------------------------------
		if(Constants.bDialogMaintain ==true){
			ISLog.i(TAG, "Start Check Maintain");
			try{
				ISLog.i(TAG, "UID = "+ Constants.ISGame_UID);
				Constants.mDialogMaintain = DialogMaintain.create(Maintain_message,Maintain_url);
				Constants.mDialogMaintain.showDialog();
				
			}catch(Exception e){
				ISLog.ex(TAG,"Start Check  GoogleBinding");
			}
		}
	}
	//----------------------------------------
	public void checkPermission()
	{
		ISLog.i(TAG, "checkPermission");
		// Runtime permissions exist only from Android 6.0 (M). Earlier versions grant GET_ACCOUNTS
		// at install time, so the flow starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(Constants.SDKActivity, Manifest.permission.GET_ACCOUNTS)
					!= PackageManager.PERMISSION_GRANTED) {
				getPermission();
			}else{
				startGoogleLoginFlow();
			}
		}else{
			startGoogleLoginFlow();
		}
	}

	public void getPermission()
	{
		ISLog.i(TAG, "getPermission");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			if (ContextCompat.checkSelfPermission(Constants.SDKActivity, Manifest.permission.GET_ACCOUNTS) 
					!= PackageManager.PERMISSION_GRANTED) 
			{ 
				// The request is asynchronous; the answer arrives in onRequestPermissionsResult,
				// which continues or ends the flow.
				ActivityCompat.requestPermissions(Constants.SDKActivity, new String[]{Manifest.permission.GET_ACCOUNTS}, GET_ACCOUNTS);
			}
			else{
				ISLog.i(TAG, "Start Google Init");			
				startGoogleLoginFlow();
			}
		}
		else{
			startGoogleLoginFlow();
		}  
	}
	public void startGoogleLoginFlow()
	{
		ISLog.i(TAG, "startGoogleLoginFlow");
		Intent _intent = new Intent();
		_intent.setClassName(Constants.SDKActivity, "com.zallavio.ISGameSDK.BindingMethodGoogle");
		Constants.SDKActivity.startActivity(_intent);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		ISLog.i(TAG, "onRequestPermissionsResult : requestCode ="+requestCode+ " Request permissions="+permissions+"  int= "+grantResults);
		// Uses the current permission state rather than grantResults. On denial, the SDK finishes
		// only for cu_google_login or cu_google_binding; for other types nothing further happens
		// and the activity stays open.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
					!= PackageManager.PERMISSION_GRANTED ) {
				ISLog.i(TAG, "No  Permissions");
				if ("cu_google_login".equals(Constants.Type) || "cu_google_binding".equals(Constants.Type)) {
					ISGame.finishSDK();
				}
			}else{
				startGoogleLoginFlow();
			}
		}else{
			startGoogleLoginFlow();
		}
	}
	//----------------------------------------	

	@Override
	protected void onStart() {
		super.onStart();
		ISLog.i(TAG,"onStart");
		CheckDialog();
	}
	@Override
	protected void onStop() {
		super.onStop();	
		ISLog.i(TAG,"onStop");
	}
	@Override
	protected void onResume() {
		super.onResume();
		ISLog.i(TAG,"onResume");
		// Because onResume follows onStart, a fresh launch runs CheckDialog twice in a row.
		CheckDialog();
	}
}
