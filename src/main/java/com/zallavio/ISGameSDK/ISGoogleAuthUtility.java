package com.zallavio.ISGameSDK;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.adjust.sdk.Adjust;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

/**
 * Short-lived activity that runs one Google sign-in or sign-out, chosen by the "action" extra, and
 * reports through Constants.cal_ISGameCallback.
 */
public class ISGoogleAuthUtility extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * onActivityResult handles only these three codes; only the sign-in code reconnects and only
	 * the token code fetches the token again.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	private static final int REQUEST_CODE_TOKEN = 3;
	private static final int GET_ACCOUNTS = 1;
	private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
	private static final String TAG = "ISGoogleAuthUtility";

	private GoogleApiClient mGoogleApiClient;
	private boolean mSignInClicked;
	private boolean mIntentInProgress;
	private ConnectionResult mConnectionResult;
	
	private boolean IsLogin = false;
	/**
	 * Set once getToken starts, so a later onConnected does not fetch and report the token a
	 * second time.
	 */
	private boolean mIsCheckinPermission ;

	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ISLog.i(TAG,"onCreate");
		
		// Must run before any content is set; it hides the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String action = getIntent().getStringExtra("action");
	    
		// A missing or unknown action leaves the activity open with nothing to do.
		if("login".equals(action)){
			checkPermission();
		}else if("logout".equals(action)){
			Logout();
		}
	}
	
	
	
	private void Login(){
		
		ISLog.i(TAG,"Login");
		
		// Tells onStop that mGoogleApiClient needs disconnecting; on the logout path it stays false
		// and Logout disconnects its own client.
		IsLogin = true;
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(
						Plus.API,
						Plus.PlusOptions
								.builder()
								.addActivityTypes(
										MomentUtil.ACTIONS).build()
				).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	       
		    // Connect to Google Play Service
		    mGoogleApiClient.connect();

	        // The connect outcome arrives later, through onConnected or onConnectionFailed.
	        ISLog.i(TAG,"Google Init Complete");
	}

	@Override
	protected void onStart() {
	    ISLog.i(TAG,"onStart");
	    super.onStart();
	}

	@Override
	protected void onStop() {
		ISLog.i(TAG,"onStop");

		// A sign-in or consent screen that this activity opened stops it; the login goes on with
		// that screen's result, so the client is kept until a later stop.
		if(IsLogin && !mIntentInProgress){
			if(mGoogleApiClient.isConnected()){
				// Clearing the default account makes the next login ask for an account again; the
				// disconnect below ends the session either way.
				mGoogleApiClient.clearDefaultAccountAndReconnect();
			}
			
			IsLogin = false;
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}

	private void Google_Signin() {
		
		ISLog.i(TAG,"Google_Signin");
		
		// While a connection attempt is in flight, nothing is done here; its result comes back
		// through the callbacks.
		if (!mGoogleApiClient.isConnecting()) {
			int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		    // Without Play services the login stops here and no game callback is sent.
		    if (available != ConnectionResult.SUCCESS) {
		    	showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
		        return;
		    }
		    // From here on, onConnectionFailed resolves errors directly instead of coming back to
		    // this check.
		    mSignInClicked = true;
		    
		    ISLog.i(TAG,"R.string.signing_in_status");
		    resolveSignInError();
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		ISLog.i(TAG,"onActivityResult");
		ISLog.i(TAG,"requestCode ="+requestCode +"resultCode ="+resultCode);
		if (requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES || requestCode == REQUEST_CODE_TOKEN) {
			mIntentInProgress = false;
			
			if (resultCode == RESULT_OK) {
		        // Only a successful sign-in resolution reconnects; an idle client after any other
		        // code is left alone.
		        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
		        	// If the error resolution was successful we should continue
		            // connecting to the Google Play services.
		            if(requestCode == REQUEST_CODE_SIGN_IN)
		            	mGoogleApiClient.connect();
		        }else{
		        	// Consent for the token scopes was granted, so the token is requested again.
		        	if(mGoogleApiClient.isConnected() && requestCode == REQUEST_CODE_TOKEN){
		        		getToken();
		        	}
		        }
		    }else {
		        // If the error resolution was not successful or the user canceled,
		        // we should stop processing errors.
		        mSignInClicked = false;
		        
		        // Other non-OK results send nothing to the game and keep the activity open.
		        if (resultCode == RESULT_CANCELED) {
		            // If the user canceled, stop resolving sign in errors
		            ISLog.i(TAG,"使用者取消");
		            Constants.cal_ISGameCallback.Google_LoginCancelCallback();
		            finish();
		        }

	        }
		} 
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		ISLog.i(TAG,"onConnected");
	    Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
	    if (currentPerson != null) {
	        currentPerson.getDisplayName();
	    }
	    // Cleared so a later failure starts again from Google_Signin rather than resolving
	    // directly.
	    mSignInClicked = false;
	    
		if(!mIsCheckinPermission)
			getToken();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The connection to Google Play services was lost for some reason.
		// We call connect() to attempt to re-establish the connection or get a
		// ConnectionResult that we can attempt to resolve.
		ISLog.i(TAG,"onConnectionSuspended");
		// Reconnecting either restores the session, which calls onConnected again, or ends in
		// onConnectionFailed.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		ISLog.i(TAG,"onConnectionFailed");
		
		// Failures are ignored while a resolution activity is open; onActivityResult clears the
		// flag.
		if (!mIntentInProgress) {
		      // Store the ConnectionResult so that we can use it later when the user clicks
		      // 'sign-in'.
		      mConnectionResult = result;

		      if (mSignInClicked) {
		          // The user has already clicked 'sign-in' so we attempt to
		          // resolve all
		          // errors until the user is signed in, or they cancel.
		          resolveSignInError();
		      } else{
		    	  Google_Signin();
		      }
		}
	}
	
	private void resolveSignInError() {
		ISLog.i(TAG,"resolveSignInError");
		
		// A result with no resolution is dropped, with no game callback, and the activity stays
		// open.
		if (mConnectionResult.hasResolution()) {
		      try {
		          // Set before starting, so a failure that arrives meanwhile is not resolved a
		          // second time.
		          mIntentInProgress = true;
		          mConnectionResult.startResolutionForResult(this,REQUEST_CODE_SIGN_IN);
		      } catch (IntentSender.SendIntentException e) {
		          // The intent was canceled before it was sent.  Return to the default
		          // state and attempt to connect to get an updated ConnectionResult.
		          mIntentInProgress = false;
		          mGoogleApiClient.connect();
		      }
		    	  
		 }
    }
    
    /**
     * Fetches an OAuth2 access token in the background and reports the
     * result to the game callback.
     */
	
    private void getToken() {
    	
    	ISLog.i(TAG,"getToken");
    	// Set before the task starts, so an onConnected that comes during the fetch does not start
    	// another one.
    	mIsCheckinPermission = true;
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {

                ISLog.i(TAG,"doInBackground");
                
                Bundle appActivities = new Bundle();
                // The "oauth2:" prefix followed by space-separated scopes is the form
                // GoogleAuthUtil.getToken takes.
                String scopes = "oauth2:https://www.googleapis.com/auth/plus.login" + " "
                        + "https://www.googleapis.com/auth/userinfo.email" + " "
                        + "https://www.googleapis.com/auth/userinfo.profile";

                String code = null;

                // From Android 6.0, GET_ACCOUNTS is a runtime permission; without it the fetch is
                // skipped and the game gets "Token is null".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(Constants.SDKApplication, Manifest.permission.GET_ACCOUNTS)
                            == PackageManager.PERMISSION_GRANTED) {

                        try {

                            // getAccountName needs the connected client, which holds because this
                            // runs from onConnected or after a connected result.
                            code = GoogleAuthUtil.getToken(
                                    ISGoogleAuthUtility.this,
                                    Plus.AccountApi
                                            .getAccountName(mGoogleApiClient),
                                    scopes, appActivities);

                        } catch (IOException transientEx) {
                            // network or server error, the call is expected to
                            // succeed if you try again later.
                            return null;
                        } catch (UserRecoverableAuthException e) {
                            // The user has to grant consent first; the result
                            // comes back in onActivityResult.
                            mIntentInProgress = true;
                            startActivityForResult(e.getIntent(), REQUEST_CODE_TOKEN);
                            return null;
                        } catch (GoogleAuthException authEx) {
                            return null;
                        } catch (Exception e) {
                            // Any other failure is rethrown on the worker thread instead of being
                            // reported as a login error.
                            throw new RuntimeException(e);
                        }
                    }else{return null;}
                }else{
                        try {
                            code = GoogleAuthUtil.getToken(
                                    ISGoogleAuthUtility.this,
                                    Plus.AccountApi
                                            .getAccountName(mGoogleApiClient),
                                    scopes, appActivities);
                        } catch (IOException transientEx) {
                            // network or server error, the call is expected to
                            // succeed if you try again later.
                            return null;
                        } catch (UserRecoverableAuthException e) {
                            // The user has to grant consent first; the result
                            // comes back in onActivityResult.
                            mIntentInProgress = true;
                            startActivityForResult(e.getIntent(), REQUEST_CODE_TOKEN);
                            return null;
                        } catch (GoogleAuthException authEx) {
                            return null;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                return code;
            }

            @Override
            protected void onPostExecute(String code) {
                ISLog.i(TAG,"onPostExecute");
                // Success hands the token to the game, and a null sends "Token is null"; both
                // finish the activity. A null while the consent screen is open waits for its result.
                if(code != null){
                	
                	ISLog.i(TAG,"Google Access Token received");
                	// Report the token to the game
                	Constants.cal_ISGameCallback.Google_LoginSuccessCallback(code);
                    finish();
                }
                else if(!mIntentInProgress){
                	ISLog.i(TAG,"Token is null");
                	Constants.cal_ISGameCallback.Google_LoginErrorCallback("Token is null");
                	finish();
                }
            }

        };
        // GoogleAuthUtil.getToken blocks, so it has to run off the main thread.
        task.execute();
    }




	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] requestPermission, int[] grantResult) {
		ISLog.i(TAG,"onRequestPermissionsResult");
		ISLog.i(TAG,"requestCode ="+requestCode + " Request permissions="+requestPermission + "  int= " +grantResult);
		// The grant arrays are not read; the permission is checked again directly. A denial
		// cancels the login.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
            		Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
				ISLog.i(TAG,"Finish");
				Constants.cal_ISGameCallback.Google_LoginCancelCallback();
            	finish();
            }else{
            	Login();

            }
		}else{
			Login();
		}
		
	}
	
    public void checkPermission() {
    	
    	ISLog.i(TAG,"checkPermission");
		// Below Android 6.0, permissions are granted at install, so login starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            	ISLog.i(TAG,"check Permission");
            	getPermission();
            }else   {
            	ISLog.i(TAG,"Start Google Login");
            	Login();
            }
		}else{
			ISLog.i(TAG,"Start Google Login");
			Login();
		}
    }
	
    public void getPermission() {
    	ISLog.i(TAG,"get Permission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
            		Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which ignores this request
                // code.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.GET_ACCOUNTS}, GET_ACCOUNTS);
                
            } else {
            	Login();
            }
        }else{
        	Login();
        }
    }
 
	public void Logout() {
		ISLog.i(TAG , "Logout");

		// Access can only be revoked on a connected client, so the revoke waits for the connection.
		// A client that cannot connect has no signed-in account, and so no access to revoke.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		        .addApi(
		                Plus.API,
		                Plus.PlusOptions
		                        .builder()
		                        .addActivityTypes(
		                                MomentUtil.ACTIONS).build()
		        ).addScope(Plus.SCOPE_PLUS_LOGIN)
		        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
		        	@Override
		        	public void onConnected(Bundle connectionHint) {
		        		Auth.GoogleSignInApi
		        		.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>(){
		        			@Override
		        			public void onResult(com.google.android.gms.common.api.Status status) {
		        				ISLog.i(TAG ,"onResult");
		        				if(status.isSuccess()) {
		        					ISLog.i(TAG ,"G+ 成功登出");
		        				}
		        				else {
		        					ISLog.i(TAG ,"G+ 登出失敗");
		        				}
		        				mGoogleApiClient.disconnect();
		        			}
		        		});
		        		// Success is reported once the revoke is sent; its result is only logged.
		        		Constants.cal_ISGameCallback.Google_LogoutSuccessCallback();
		        		finish();
		        	}

		        	@Override
		        	public void onConnectionSuspended(int cause) {
		        	}
		        })
		        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
		        	@Override
		        	public void onConnectionFailed(ConnectionResult result) {
		        		Constants.cal_ISGameCallback.Google_LogoutSuccessCallback();
		        		finish();
		        	}
		        })
		        .build();
		mGoogleApiClient.connect();
	}




	/* -----------------------Adjust 增加SDK事件回報Code-----------------------*/
	@Override
	protected void onResume() {
		// Adjust tracks sessions through the paired onResume and onPause calls.
		super.onResume();
		Adjust.onResume(); // Adjust 增加SDK事件回報
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause(); // Adjust 增加SDK事件回報
	}
}
