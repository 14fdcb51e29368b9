/*
 * Registers the device for Google Cloud Messaging push and keeps the push ID in
 * Constants.Google_PushID. The ID is cached in private shared preferences together with the app
 * version code it was obtained under. The constructor fetches the GoogleCloudMessaging instance
 * and marks the system usable. Registar then checks the callback names and Play Services and reads
 * the cached ID. An empty or stale ID leads to registerInBackground, which registers on an
 * AsyncTask, stores the new ID, sets Constants.GCMInitialed and posts device details to the
 * server.
 */
package com.zallavio.ISGameSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

class ISGCMRegistration
{
	private static final String TAG = "ISGCMRegistration";

	// Storage for registration ID
	private static final String PROPERTY_REG_ID = "IS_Registration_ID";
	// Application's version code from the app 
	private static final String PROPERTY_APP_VERSION = "IS_AppVersion";

	// Variables 
	private GoogleCloudMessaging gcm = null;
	/**
	 * True only after the constructor obtained the GCM instance; while false, Registar does
	 * nothing beyond its first log line.
	 */
	private boolean bSystemAviable = false;
	// Functions
	protected void Registar()
	{
		ISLog.i(TAG, "Registar");
		if (bSystemAviable)
		{
			// Check Unity callback function
			if ( (sUnityCallBackObjectName.length() <= 0) && (sFnOnFinishRegName.length() <= 0))
			{
				// Reached only when both names are empty; one non-empty name is enough to carry
				// on, matching the test in returnRegistrationResult.
				ISLog.i(TAG, "Unity Object or CallBack Funtion does not assigned.");
				return;
			}
			// Check Sender ID 
			if ("YOUR_GCM_SENDER_ID".length() <= 0)
			{
				ISLog.i(TAG, "Sender ID is Empty");
				return;
			}
			//Check devices play service
			if (checkPlayServices()) 
			{
				// Get exist  registration Google_Push_ID
				Constants.Google_PushID = getRegistrationId();
				// An empty result means no ID was saved or it was saved under another app version,
				// so a new registration starts; a cached ID is reused as it is.
				if (Constants. Google_PushID.length()==0)
				{
					ISLog.i(TAG, "save reg id is empty.");
					registerInBackground();
				}
				else 
				{
					returnRegistrationResult();
				}	            
			} 
			else 
			{
				ISLog.i(TAG, "No vaild Google Play Services APK found.");
			}
		}
	}
	private boolean checkPlayServices() 
	{
		ISLog.i(TAG, "checkPlayServices");
		// Stays false on every code other than SUCCESS and on any exception; only an unrecoverable
		// code gets its own log line.
		boolean result = false;
		try
		{
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constants.SDKApplication);
			ISLog.i(TAG,"Result: "+resultCode);
			if (resultCode != ConnectionResult.SUCCESS) 
			{
				if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				{
					ISLog.i(TAG, "This Device is not supported with Google Play Services.");
				}
			}
			else
			{
				result = true;
			}  
		}
		catch (Exception e)
		{
			ISLog.ex(TAG, e.toString());
			StackTraceElement elements[] = e.getStackTrace();
			for (StackTraceElement element : elements)
			{
				ISLog.ex(TAG, element.toString());
			}
		}
		return result;
	}

	public ISGCMRegistration()
	{
		try
		{
			ISLog.i(TAG, "Gcm init");
			gcm = GoogleCloudMessaging.getInstance(Constants.SDKApplication);
			bSystemAviable = true;
		}catch (Exception e) {
			ISLog.ex(TAG, "Gcm init error :" + e);
			bSystemAviable = false;
		} // end try
	}

	/**
	 * Read by Registar and returnRegistrationResult, where only whether each one is empty matters.
	 */
	public String sUnityCallBackObjectName = "xxx";
	public String sFnOnFinishRegName       = "yyy";

	public String getRegistrationId() 
	{
		ISLog.i(TAG,"getRegistrationId");
		SharedPreferences prefs = getGCMPreferences(Constants.SDKApplication);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		ISLog.i(TAG,"registrationId = " + registrationId);
		if (registrationId.length() == 0) 
		{
			ISLog.i(TAG,"Registration is not found");
			registrationId = "";
		}
		else
		{
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(Constants.SDKApplication);
			// Integer.MIN_VALUE marks a missing saved version and will not match a real version
			// code. Example: an ID saved under version 12 while the app is now at 13 gives "", so
			// Registar registers again.
			if (registeredVersion != currentVersion) 
			{
				ISLog.i(TAG,"App version is changed.");
				registrationId = "";
			}
		}
		return registrationId;
	}

	private void registerInBackground() 
	{       
		ISLog.i(TAG,"registerInBackground");
		if (gcm != null )
		{
			try 
			{
				new AsyncTask<Object, Object, Object>(){
					@Override
					protected String doInBackground(Object... params) 
					{
						ISLog.i(TAG,"doInBackground");
						try 
						{
							// register blocks on network I/O, hence the background thread. The ID
							// is written to the shared Constants field first because storing it
							// and sendDeviceInfo read it from there.
							Constants.Google_PushID = gcm.register("YOUR_GCM_SENDER_ID");
							ISLog.i(TAG," Registration is finished: " +  Constants.Google_PushID);

							returnRegistrationResult();
							storeRegistrationId(Constants.SDKApplication);
							Constants.GCMInitialed = true;

							sendDeviceInfo();
						} 
						catch (Exception e) 
						{
							ISLog.i(TAG,"Registration is error : " +  e);
							e.printStackTrace();
							// An exception at any step skips the remaining ones, including the
							// RuntimeException from getAppVersion. cancel(true) makes AsyncTask
							// call onCancelled instead of onPostExecute.
							cancel(true);
						}

						return "YOUR_GCM_SENDER_ID";
					}
					@Override
					protected void onPostExecute(Object result)
					{
						ISLog.i(TAG,"onPostExecute");
					}

				}.execute(null, null, null);
			}catch(Exception e){
				ISLog.i(TAG,e.toString());
			}
		}else{
			ISLog.i(TAG,"registerInBackground(): gcm is null");
		}
	}

	public String returnRegistrationResult()
	{
		String reg = "";
		if ( (sUnityCallBackObjectName.length() > 0) || (sFnOnFinishRegName.length() > 0))
		{
			reg = Constants.Google_PushID;  
		}
		return reg;
	}
	private void storeRegistrationId(Context context) 
	{

		// Saves the ID with the current version code so getRegistrationId can later tell whether
		// it is stale. commit writes synchronously, which is acceptable here because it runs on
		// the background thread.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		ISLog.i(TAG,"Saving Google_Push_ID on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, Constants.Google_PushID);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	private int getAppVersion(Context context)
	{
		try 
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			// Failure becomes an unchecked exception. It reaches Registar's caller through
			// getRegistrationId, while the background task's catch absorbs it in
			// storeRegistrationId.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The preferences file is named after the class's simple name, so renaming the class
		// starts from an empty store and forces a new registration.
		return context.getSharedPreferences(ISGCMRegistration.class.getSimpleName(),Context.MODE_PRIVATE);
	}

	public void sendDeviceInfo()
	{
		ISLog.i(TAG, "sendDeviceInfo");
		String Phone_Number="";
			
		// The phone number is always sent empty; the body carries the push ID together with the
		// bundle ID and app version from Constants.
		new Http_Platform_DeviceInfo()
		.setUrl(Constants.API_EXTRA_DATA)
		.addPostData("platform","Android")
		.addPostData("push_id",Constants.Google_PushID)
		.addPostData("phone_number",Phone_Number)
		.addPostData("bundle_id", Constants.Bundle_ID )
		.addPostData("app_version", Constants.App_Version )
		.execute();
	}
}
