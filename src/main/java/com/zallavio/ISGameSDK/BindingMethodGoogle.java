/*
 * Signs in through Google Play services with the Plus API, fetches an OAuth2 access token for the
 * signed-in account and sends it to the game server to log in or to bind the current account. The
 * GoogleApiClient built in onCreate connects in onStart; a failed connection leads to signin or
 * resolveSignInError, which opens a resolution screen whose result comes back in onActivityResult.
 * onConnected calls getToken once, and its background task hands the token to Http_Platform or
 * falls back to done with an empty JSON object. The flags mIntentInProgress, mSignInClicked and
 * mIsCheckinPermission carry the flow across these callbacks, while static fields of Constants and
 * ISGame select between binding and login.
 */
package com.zallavio.ISGameSDK;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

import org.json.JSONObject;

public class BindingMethodGoogle extends ISGameActivity implements BindingMethod,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Dialog id passed to showDialog when Google Play services reports anything other than
     * SUCCESS.
     */
    final private static int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
    /**
     * Request codes matched in onActivityResult: sign-in resolutions are started with 1 and token
     * consent screens with 3.
     */
    private final static int REQUEST_CODE_SIGN_IN = 1;
    private final static int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    private final static int REQUEST_CODE_TOKEN = 3;
    final static private String TAG="BindingMethodGoogle";
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last failure seen by onConnectionFailed; resolveSignInError reads it, so it must be set
     * before that call.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Set by signin once Play services is available, so later connection failures go straight to
     * resolveSignInError; cleared on connect and on a failed activity result.
     */
    private boolean mSignInClicked;
    /**
     * True while a sign-in resolution or token consent activity is open. Connection failures are
     * ignored meanwhile, so resolutions never stack, and onStop keeps the flow.
     */
    private boolean mIntentInProgress;
    /**
     * Set at the start of getToken and never cleared in this class, so onConnected requests a
     * token at most once per activity instance.
     */
    private boolean mIsCheckinPermission;

    @Override
    protected void onStart() {
        super.onStart();
        ISLog.i(TAG , "onStart");
        ISLog.i(TAG , "Connect");
        // Connection outcome arrives in onConnected or onConnectionFailed; a first connect without
        // a chosen account normally fails and starts the sign-in flow.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ISLog.i(TAG , "onStop");
        // A sign-in or consent screen that this activity opened stops it; the flow goes on with
        // that screen's result, so the client stays and the activity stays open meanwhile.
        if (mIntentInProgress) {
            return;
        }
        // The default account is cleared before disconnecting, so the next start asks for an
        // account again. The activity finishes whenever it is stopped otherwise.
        if(mGoogleApiClient.isConnected()){
            ISLog.i(TAG , "ReConnect");
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        }

        ISLog.i(TAG , " DisConnect");
        mGoogleApiClient.disconnect();

        finish();
    }

    //Google stuff-start
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Built with the Plus API, the recorded MomentUtil.ACTIONS activity types and the
        // plus.login scope, with this activity as both listeners; connecting waits for onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().addActivityTypes(MomentUtil.ACTIONS).build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        ISLog.i(TAG , "Google Init Complete");
    }
    private void signin(){
        ISLog.i(TAG,"signin");
        // No new sign-in is started while a connection attempt is still running.
        if (!(mGoogleApiClient.isConnecting())) {
            int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (available != ConnectionResult.SUCCESS){
                showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
            } else {
                // Marks that the user flow has begun, so onConnectionFailed resolves later
                // failures without checking Play services again.
                mSignInClicked = true;
                resolveSignInError();
            }
        }


    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        ISLog.i(TAG, "onActivityResult");
        ISLog.i(TAG, "requestCode: " + String.valueOf(requestCode));
        ISLog.i(TAG, "resultCode: " + String.valueOf(resultCode));
        switch (requestCode){
            case REQUEST_CODE_SIGN_IN:
            case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
            case REQUEST_CODE_TOKEN:
                // Each of these results ends the open resolution or consent screen, so failures
                // are handled again from here on.
                mIntentInProgress = false;
                boolean checkconnected = mGoogleApiClient.isConnected();
                boolean checkconnecting = mGoogleApiClient.isConnecting();

                ISLog.i(TAG, "Connected = "+ checkconnected);
                ISLog.i(TAG, "Connecting = " + checkconnecting);

                if (resultCode == RESULT_OK){
                    ISLog.i(TAG, "isConnected: " + String.valueOf(mGoogleApiClient.isConnected()));
                    ISLog.i(TAG, "isConnecting: " + String.valueOf(mGoogleApiClient.isConnecting()));

                    // Example: a sign-in resolution returns RESULT_OK while the client is idle, so
                    // it connects and onConnected follows. A consent screen (code 3) returning OK
                    // on a connected client retries getToken here, because onConnected will not
                    // call it a second time.
                    if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()){
                        if(requestCode == REQUEST_CODE_SIGN_IN){
                            ISLog.i(TAG, "Connect");
                            mGoogleApiClient.connect();
                            
                        }
                    }
                    else{
                        if(mGoogleApiClient.isConnected() && requestCode == REQUEST_CODE_TOKEN )
                        {
                            getToken();
                        }
                    }

                } else {
                    // Clears the flag so a later failure goes through signin and its Play services
                    // check again.
                    mSignInClicked = false;
                    // RESULT_CANCELED resets Type and closes through processFinish.
                    // Other failure codes only log, and the activity stays open.
                    if(resultCode == RESULT_CANCELED)
                    {
                        ISLog.i(TAG, "RESULT_CANCELED");
                        processFinish();
                    }
                    else
                    {
                        ISLog.i(TAG, "Error during resolving recoverable error.");
                    }
                }
                break;
            default:
                ISLog.i(TAG, "result" + String.valueOf(resultCode));
                break;
        }
    }
    public void onConnected(Bundle connectionHint){
        ISLog.i(TAG, "onConnected");
        // Person is only used for the log line.
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        ISLog.i(TAG, "R.string.signed_in_status: " + (currentPerson != null ? currentPerson.getDisplayName() : "R.string.unknown_person"));
        mSignInClicked = false;

        // Request the access token once; it is verified by the server
        if (mIsCheckinPermission == false) {
            ISLog.i(TAG, "!mIsCheckinPermission");
            getToken();

        }

    }
    /**
     * A suspended connection is reconnected immediately.
     */
    public void onConnectionSuspended(int cause){
        ISLog.i(TAG, "onConnectionSuspended");
        ISLog.i(TAG, "Connect");
        mGoogleApiClient.connect();
    }

    public void onConnectionFailed(ConnectionResult result) {
        ISLog.i(TAG, "onConnectionFailed");
        if(mIntentInProgress == false)
        {
            ISLog.i(TAG, "!mIntentInProgress");
            mConnectionResult = result;
            ISLog.i(TAG,"result = "+result);
            // First failure with no sign-in started goes through signin; once mSignInClicked is
            // set, later failures open the resolution directly.
            if (mSignInClicked) {
                resolveSignInError();
            }
            else
            {
                signin();
            }

        }

    }

    private void resolveSignInError() {
        ISLog.i(TAG, "resolveSignInError");
        // A result without a resolution starts nothing here, and the activity waits for further
        // callbacks.
        if (mConnectionResult.hasResolution()) {
            try {
                // Set before starting so connection failures that arrive while the screen is open
                // are ignored.
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.
                // Return to the default state and attempt to connect to get an
                // updated ConnectionResult.
                mIntentInProgress = false;
                ISLog.i(TAG, "Connect");
                mGoogleApiClient.connect();

                ISLog.i(TAG, "Error sending the resolution Intent, connect() again.");
            }
        }
    }

    private void getToken(){
        ISLog.i(TAG, "getToken");
        mIsCheckinPermission = true;
        // Runs GoogleAuthUtil.getToken on a background thread; onPostExecute then acts on the
        // result on the UI thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... params) {
                ISLog.i(TAG, "doInBackground");
                String strToken = null;
                Bundle appActivities = new Bundle();
                // Scope string in the "oauth2:" form with space-separated scope URLs, as
                // GoogleAuthUtil.getToken expects.
                String scopes = "oauth2:https://www.googleapis.com/auth/plus.login" +
                        " https://www.googleapis.com/auth/userinfo.email" +
                        " https://www.googleapis.com/auth/userinfo.profile";
                ISLog.i(TAG, scopes);

                // On API 23 and up without the GET_ACCOUNTS runtime permission, no token is
                // requested. The null result ends in the error dialog of onPostExecute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(BindingMethodGoogle.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    ISLog.i(TAG, "No GET_ACCOUNTS PERMISSION");
                }
                else{

                    try {
                        strToken = GoogleAuthUtil.getToken(
                                BindingMethodGoogle.this,
                                Plus.AccountApi.getAccountName(mGoogleApiClient),
                                scopes, appActivities);
                    }
                    catch(IOException transientEx){
                        // Network failures leave the token null, which leads to the error dialog
                        // in onPostExecute.
                        ISLog.i(TAG, "IO exception");
                    }catch (UserRecoverableAuthException e) {
                        ISLog.i(TAG, "UserRecoverableAuthException");
                        // Consent is needed: the flag stops onPostExecute from showing an error,
                        // and the token is fetched again when REQUEST_CODE_TOKEN returns OK.
                        mIntentInProgress = true;
                        startActivityForResult(e.getIntent(), REQUEST_CODE_TOKEN);
                    } catch (GoogleAuthException authEx) {
                        // This is likely unrecoverable.
                        ISLog.i(TAG, "GoogleAuthException");
                        ISLog.i(TAG, authEx.getMessage());
                    }
                    catch (Exception e) {
                        // Any other exception is wrapped and rethrown from the background thread.
                        throw new RuntimeException(e);
                    }
                }


                return strToken;
            }
            protected void onPostExecute(String token){
                ISLog.i(TAG, "onPostExecute");
                ISLog.i(TAG, "Access token retrieved:" + (token != null));
                ISLog.i(TAG , "Type = " + Constants.Type);
                ISLog.i(TAG,"LoginStatus = "+Constants.LoginStatus);
                if(token != null){
                    ISLog.i(TAG,"G+ Login Complete, connect to iSGame...");

                    // LoginStatus is set before the server request, whatever its reply will be.
                    Constants.LoginStatus ="Google";
                    Http_Platform _task = new Http_Platform(BindingMethodGoogle.this);
                    // Binding needs both a binding Type and a UID that passes CheckValue;
                    // otherwise the token goes to the Google login endpoint.
                    if(("google_binding".equals(Constants.Type) || "cu_google_binding".equals(Constants.Type)) && CheckValue.checkValue(Constants.ISGame_UID))
                    {
                        ISLog.i(TAG , "Start Binding");
                        _task.setUrl(Constants.API_BINDING_GUEST).addParty3rdParameters(token,Constants.Google_ClientID,Constants.ISGame_UID).execute();
                    }
                    else
                    {
                        ISLog.i(TAG , "Start Login");
                        _task.setUrl(Constants.API_LOGIN_GOOGLE).addParty3rdParameters(token,Constants.Google_ClientID).execute();
                    }
                }

                else if (!mIntentInProgress) {
                    // No token and no consent screen to wait for: the same error dialog as a
                    // failed server reply, whose button closes this activity.
                    ISLog.i(TAG, "check faild");
                    done(new JSONObject());
                }
            }
        };
        task.execute();
    }

    @Override
    public void done(JSONObject result){
        ISLog.i(TAG, "Google done");
        ISLog.i(TAG, "Type = "+ Constants.Type);
        ISLog.i(TAG,"LoginStatus = "+Constants.LoginStatus);
        final JsonValid jsonV = new JsonValid(result);

        if(jsonV.isValid() == true) {

            if ("google_binding".equals(Constants.Type) || "cu_google_binding".equals(Constants.Type)) {
                ISLog.i(TAG, "Binding Success");
                Constants.LoginStatus="Google";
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

                Constants.bDialogBinding = false;
                Constants.bDialogBindingSuccess = true;

                // Binding outcome is left in static fields of BindingMethodCheck, with the
                // server's "username" value and a fixed completion message.
                BindingMethodCheck.BindingState = true;
                BindingMethodCheck.BindingName = jsonV.getValue("username");
                BindingMethodCheck.BindingInfo = "綁定Google完成";

                finish();
            }
            else
            {
                ISLog.i(TAG, "Login Success");
                Constants.LoginStatus="Google";
                // Reports the login to the game with Constants.LoginCode, then closes the SDK and
                // this activity.
                Constants.cal_ISGameCallback.ISGame_LoginCallback(Constants.LoginCode);
                ISGame.finishSDK();
                finish();
            }
        }
        else {
            ISLog.i(TAG, "Google Error");
            AlertDialogErrorMsg _method_error_dialog = new AlertDialogErrorMsg(this, this , result);
            _method_error_dialog.initDialog(new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                    ISLog.i(TAG , "which = " + which);
                    ISLog.i(TAG, "Type = " + Constants.Type);
                    // Only the "cu_" types end the SDK; every path clears Type and closes this
                    // activity.
                    if("cu_google_login".equals(Constants.Type) || "cu_google_binding".equals(Constants.Type)) ISGame.finishSDK();
                    finish();
                    ISGame.setType(TAG, "");
                }
            });
        }
    }

    /**
     * Called only when a sign-in resolution or consent screen returns RESULT_CANCELED. Example:
     * LoginStatus empty and Type "google_binding" resets Type to "binding"; Type "google_login"
     * outside "Fast" resets Type to "login"; the activity finishes at the end either way.
     */
    private void processFinish() {
        ISLog.i(TAG, "processFinish");
        ISLog.i(TAG , "TYPE = "+ Constants.Type);
        ISLog.i(TAG , "LoginStatus = "+ Constants.LoginStatus);
        // Branching depends first on whether the user is already signed in as "Fast".
        if("Fast".equals(Constants.LoginStatus))
        {
            if("google_binding".equals(Constants.Type))
            {
                ISLog.i(TAG , "Google Binding Cancel");
                ISLog.i(TAG,"Reset Type to Binding");
                ISGame.setType(TAG , "binding");
            }
            else if("cu_google_login".equals(Constants.Type) || "cu_google_binding".equals(Constants.Type))
            {
                ISLog.i(TAG , " CU Google Cancel");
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
            if("google_login".equals(Constants.Type))
            {
                ISLog.i(TAG , "Google Login Cancel");
                ISLog.i(TAG,"Reset Type to Login");
                ISGame.setType(TAG, "login");

            }
            else if("cu_google_login".equals(Constants.Type) || "cu_google_binding".equals(Constants.Type))
            {
                ISLog.i(TAG , " CU Google Cancel");
                ISGame.finishSDK();
            }
            else if("".equals(Constants.LoginStatus) && "google_binding".equals(Constants.Type)) //DialgBindGuest Nonlogin Google LoginCancel
            {
                ISLog.i(TAG,"DialgBindGuest Nonlogin Google LoginCancel");
                ISLog.i(TAG,"Reset Type to Binding");
                ISGame.setType(TAG, "binding");
            }
            else {
                ISLog.i(TAG, "Type Error");
                ISGame.finishSDK();
            }
        }
        // Every branch ends here, so a cancelled sign-in always closes this activity.
        finish();
    }

    //Google stuff -end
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Static, so one dialog reference is shared by every instance of this class.
     */
    private static ProgressDialog mProcessDialog;


}
