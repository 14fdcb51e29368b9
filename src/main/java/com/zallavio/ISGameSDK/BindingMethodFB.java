/*
 * Runs a Facebook sign-in as soon as the activity is created and turns its outcome into either a
 * game-server login or the binding of the current account. onCreate registers this class as the
 * login callback before it starts the login, and onActivityResult must pass every result to the
 * CallbackManager, or onSuccess, onCancel and onError never fire. onSuccess sends the access token
 * through Http_Platform, and done handles a JSON result, either finishing a binding or reporting a
 * login through the game callback. State is shared through static fields of Constants, ISGame and
 * BindingMethodCheck: Constants.Type picks binding or login, and Constants.LoginStatus records how
 * the user signed in.
 */
package com.zallavio.ISGameSDK;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class BindingMethodFB extends ISGameActivity implements BindingMethod , FacebookCallback<LoginResult> {
    final static private String TAG="BindingMethodFB";
    /**
     * Created in onCreate and fed each activity result, so the SDK can route the login outcome to
     * the FacebookCallback methods of this class.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager=CallbackManager.Factory.create();
        // Registration comes before StartLogin so the callback is in place before the login screen
        // can return a result.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        StartLogin();

    }

    //Facebook stuff-start
    private void StartLogin()
    {
        ISLog.i(TAG,"StartLogin");
        // Read permissions requested at login; the token sent to the server carries only what the
        // user grants here.
        final String[] PERMISSIONS =new String[] {"user_friends","email"};
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(PERMISSIONS));
    }
    //Facebook stuff-end
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ISLog.i(TAG, "onActivityResult");
        // Without this forwarding the login screen's result never reaches onSuccess, onCancel or
        // onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //Facebook stuff-start ,override method
    public void done(JSONObject result){
        ISLog.i(TAG,"FB done~");
        ISLog.i(TAG , "Type = "+ Constants.Type);
        ISLog.i(TAG , "LoginStatus = "+Constants.LoginStatus);
        // Validity of the reply is decided by JsonValid; an invalid reply leads to the error
        // dialog branch below.
        final JsonValid jsonV = new JsonValid(result);

        if(jsonV.isValid()==true) {

            // Only the two binding types finish a binding here; every other Type value is handled
            // as a login.
            if("fb_binding".equals(Constants.Type) || "cu_fb_binding".equals(Constants.Type))
            {
                ISLog.i(TAG , "Binding Success");
                // Any exception from dismissing the binding dialog is caught and logged, so the
                // binding state below is still recorded.
                try {
                    ISLog.i(TAG , "UID = "+Constants.ISGame_UID);
                    Constants.mDialogBinding.dismiss();
                }
                catch(Exception e)
                {
                    ISLog.i(TAG , "Dismiss BindingDialog");
                }
                Constants.LoginStatus="FB";
                Constants.bDialogBinding = false;
                Constants.bDialogBindingSuccess=true;

                // Binding outcome is left in static fields of BindingMethodCheck, with the
                // server's "username" value as the bound name and a fixed completion message.
                BindingMethodCheck.BindingState = true;
                BindingMethodCheck.BindingName = jsonV.getValue("username");
                BindingMethodCheck.BindingInfo = "綁定Facebook 完成";

                finish();
            }
            else
            {
                ISLog.i(TAG , "Login Success");
                Constants.LoginStatus="FB";
                // Reports the login to the game through the registered callback with
                // Constants.LoginCode, then closes the SDK and this activity.
                Constants.cal_ISGameCallback.ISGame_LoginCallback(Constants.LoginCode);
                ISGame.finishSDK();
                finish();
            }
        }
        else {
            ISLog.i(TAG , "FB Error");
            // The dialog's button ends the SDK only for the two "cu_" types; in every case it
            // clears Type and closes this activity.
            AlertDialogErrorMsg _method_error_dialog = new AlertDialogErrorMsg(this, this , result);
            _method_error_dialog.initDialog(new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                    ISLog.i(TAG , "which = " + which);
                    ISLog.i(TAG , "Type = " + Constants.Type);

                    if("cu_fb_login".equals(Constants.Type) || "cu_fb_binding".equals(Constants.Type))  ISGame.finishSDK();
                    ISGame.setType(TAG , "");
                    finish();
                }
            });
        }
    }
    public void onSuccess(LoginResult result) {
        ISLog.i(TAG,"onSuccess!!");
        ISLog.i(TAG , "Type = "+ Constants.Type);
        ISLog.i(TAG,"LoginStatus = "+Constants.LoginStatus);
        ISLog.i(TAG, "AccessToken: " + result.getAccessToken());
        ISLog.i(TAG , "UID = "+Constants.ISGame_UID);
        Constants.LoginStatus="FB";
        // Token is read from the SDK's current AccessToken rather than from the LoginResult.
        String at=AccessToken.getCurrentAccessToken().getToken();

        Http_Platform _task = new Http_Platform(this);

        // Binding needs both a binding Type and a UID that passes CheckValue; a binding Type
        // without a valid UID falls through to a plain login.
        if(("fb_binding".equals(Constants.Type) || "cu_fb_binding".equals(Constants.Type)) && CheckValue.checkValue(Constants.ISGame_UID))
        {
            ISLog.i(TAG , "Start Binding");
            _task.setUrl(Constants.API_BINDING_GUEST).addParty3rdParameters(at,Constants.FB_APPID,Constants.ISGame_UID).execute();
        }
        else
        {
            ISLog.i(TAG , "Start Login");
            _task.setUrl(Constants.API_LOGIN_FB).addParty3rdParameters(at,Constants.FB_APPID).execute();
        }
    }

    public void onCancel() {
        ISLog.i(TAG,"onCancel!!");
        ISLog.i(TAG , "TYPE = "+ Constants.Type);
        ISLog.i(TAG , "LoginStatus = "+ Constants.LoginStatus);
        // Branching first depends on whether the user is signed in as "Fast". Example: LoginStatus
        // "Fast" with Type "fb_binding" resets Type to "binding", and the activity finishes at the
        // end of the method.
        if("Fast".equals(Constants.LoginStatus))
        {
            ISLog.i(TAG , "FB Binding Cancel");
            if("fb_binding".equals(Constants.Type))
            {
                ISLog.i(TAG,"Reset Type to Binding");
                ISGame.setType(TAG , "binding");
            }
            else if("cu_fb_login".equals(Constants.Type) || "cu_fb_binding".equals(Constants.Type))
            {
                ISLog.i(TAG , " CU FB Cancel");
                ISGame.finishSDK();
            }
            else
            {
                ISLog.i(TAG , "Type Error");
                ISGame.finishSDK();
                finish();
            }
        }
        else
        {
            if("fb_login".equals(Constants.Type))
            {
                ISLog.i(TAG , "FB Login Cancel");
                ISLog.i(TAG,"Reset Type to Login");
                ISGame.setType(TAG, "login");
                finish();
            }
            else if("cu_fb_login".equals(Constants.Type) || "cu_fb_binding".equals(Constants.Type))
            {
                ISLog.i(TAG , " CU FB Cancel");
                ISGame.finishSDK();
            }
            else if("".equals(Constants.LoginStatus) && "fb_binding".equals(Constants.Type)) // binding cancelled while not logged in
            {
                ISLog.i(TAG,"Reset Type to Binding");
                ISGame.setType(TAG, "binding");
                ISLog.i(TAG,"DialgBindGuest Nonlogin Google LoginCancel");
            }
            else {
                ISLog.i(TAG, "Type Error");
                ISGame.finishSDK();
            }
        }

        // Every branch ends here, so the activity closes on any cancel.
        finish();
    }
    public void onError(FacebookException error) {
        ISLog.i(TAG,"onError!!");
        // Any login error clears Type and closes the activity without a message.
        ISGame.setType(TAG , "");
        finish();
    }
    //Facebook stuff -end

    public void showProgressDialog()
    {
        ISLog.i(TAG,"showProgressDialog");
        ISLog.i(TAG,"TXT = "+ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_wait_for_isgame_response"));
        // Non-cancelable progress dialog whose text comes from the "isg_wait_for_isgame_response"
        // resource.
        mProcessDialog= ProgressDialog.show(this,"",ResourceIDHelper.getInstance(Constants.SDKActivity).getString("isg_wait_for_isgame_response"),true);
    }
    public void dismissProgressDialog()
    {
        ISLog.i(TAG,"dismissProgressDialog");
        // Dismisses only while showing, so a second call does nothing.
        if (mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
    }

    /**
     * Static, so one dialog reference is shared by every instance of this class.
     */
    private static ProgressDialog mProcessDialog;
}
