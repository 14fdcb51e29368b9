package jp.co.obraria.appli.android.als;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.weltenia.aid.WelteniaAID;
import com.weltenia.commons.log.WelteniaDLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilityAndroid
{

	/**
	 * Every method here dereferences this field, so it must be set to the running Activity before
	 * any of them is called.
	 */
	static public Activity app;

	/**
	 * Debug mode is always off.
	 */
	static public boolean isDebug()
	{
		return false;
	}

	// Get UUID. A stored debug UUID is used instead when a debug user index is set.
	static public String getUUID() {

		String uuid = null;

		{
			Context appContext = app.getBaseContext();
			// If WelteniaAID throws, the exception is only logged and null is returned, unless a
			// debug UUID then replaces it.
			try {
				uuid = WelteniaAID.getWelteniaAID(appContext);

				SharedPreferences prefs = app.getSharedPreferences(
						"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
				int debugIndex = prefs.getInt("debugUserIndex", 0);

				// A nonzero debug index overrides the WelteniaAID value; a missing stored debug UUID
				// yields "".
				if (debugIndex != 0) {
					uuid = prefs.getString("debugUserUUID", "");
				}

			} catch (Exception e) {
				WelteniaDLog.e("Utility", e.toString());
			}
		}

		return uuid;

	}

	/**
	 * Get UUID for internal DB on Android.
	 * 
	 * @return	old UUID is returned.
	 */
	static public String getOldUUID(){

		String uuid = null;

		Context appContext = app.getBaseContext();

		SharedPreferences prefs = app.getSharedPreferences(
				"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		int debugIndex = prefs.getInt("debugUserIndex", 0);

		// Returns null unless a debug index is set; a missing stored debug UUID then yields "0".
		if (debugIndex != 0) {
			uuid = prefs.getString("debugUserUUID", "0");
		}

		return uuid;
	}

	/**
	 * get Device UUID
	 * 
	 * @return	Device UUID
	 */
	static public String getDUUID() {

		String duuid = null;

		Context appContext = app.getBaseContext();

		return duuid;

	}

	/**
	 * get Android ID
	 */
	static public String getAndroidID() {

		String androidID = "";

		Context appContext = app.getBaseContext();

		try {
			androidID = Settings.Secure.getString(
					appContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			Log.w("Utility", "AndroidID is none");
		}

		// Callers never get null; an unavailable or failing lookup gives "".
		if (androidID == null) {
			androidID = "";
		}

		return androidID;
	}

	/**
	 * get Mac address
	 */
	static public String getMacAddress() {

		String macAddress = "";

		int version = Build.VERSION.SDK_INT;
		// From API level 23 on, returns "" without querying Wi-Fi.
		if( Build.VERSION_CODES.M <= version ){
			return macAddress;
		}

		Context appContext = app.getBaseContext();

		try {
			WifiManager wm = (WifiManager) appContext
					.getSystemService(Context.WIFI_SERVICE);
			macAddress = wm.getConnectionInfo().getMacAddress();

		} catch (Exception e) {
			Log.w("Utility", "MacAddress is none");
		}

		if (macAddress == null) {
			macAddress = "";
		}

		return macAddress;
	}

	/**
	 * get ICCID
	 */
	static public String getICCID() {

		String iccid = "";

		Context appContext = app.getBaseContext();

		try {

			// Any exception, such as a SecurityException when phone-state permission is absent, is
			// logged and gives "".
			TelephonyManager manager = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			iccid = manager.getSimSerialNumber();

		} catch (Exception e) {
			Log.w("Utility", "ICCID is none");
		}

		if (iccid == null) {
			iccid = "";
		}

		return iccid;
	}

	/**
	 * get IMSI (the device ID is returned)
	 */
	static public String getIMSI() {

		String imsi = "";

		Context appContext = app.getBaseContext();

		try {

			TelephonyManager manager = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = manager.getDeviceId();

		} catch (Exception e) {
			Log.w("Utility", "IMSI is none");
		}

		if (imsi == null) {
			imsi = "";
		}

		return imsi;
	}

	/**
	 * get Device Name
	 */
	static public String getDeviceName(){

		return Build.DEVICE;
	}

	/**
	 * get ApiUrl
	 */
	static public String getApiUrl(){

		return AppActivity.API_URL_FQDN;
	}

	/**
	 * get WebUrl
	 */
	static public String getWebUrl(){

		return AppActivity.URL_FQDN;
	}

	/**
	 * get Android OS Version.
	 * 
	 * @return	Android OS Version ( == APILevel)
	 */
	static public int getOSVersion() {

		return Build.VERSION.SDK_INT;
	}

	/**
	 * Get appversion.
	 * 
	 * @return	version number
	 */
	static public String getAppVersion() {
		String version = "";
		PackageManager pm = app.getPackageManager();
		PackageInfo pi;
		// Stays "" if this package's info cannot be found.
		try {
			pi = pm.getPackageInfo(app.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			version = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;

	}

    /**
     * Copy to clipboard.
     *
     * @param text	Text
     */
    static public void copyToClipboard(final String text) {
    	app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ClipData exists only from API 11, so older levels use the text ClipboardManager.
                if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                    android.text.ClipboardManager clipBoardManager =
                            (android.text.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

                    clipBoardManager.setText(text);
                }else {
                    android.content.ClipboardManager clipBoardManager =
                            (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

                    // The clip label is empty; only the text matters.
                    ClipData clipPlainText = ClipData.newPlainText("", text);
                    clipBoardManager.setPrimaryClip(clipPlainText);
                }
            }
        });
    }

	/**
	 * Open system browser.
	 *
	 * @param url	Opened url
	 */
	static public void openSystemBrowser(final String url){
    	app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		Intent i = null;
        		// The url is percent-decoded once before parsing, so "a%20b" becomes "a b". Pass
        		// an encoded url here, unlike openURL, which parses it as given.
        		i = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.decode(url)));
        		app.startActivity(i);
            }
        });
    }

	/**
	 * Open mailApp.
	 *
	 * @param url	query string
	 */
	static public void sendMail(String url){

		// url must be a full URI with a query, such as "mailto:?to=x&subject=y". Keys with empty
		// values are absent from data, so those extras are not set.
		HashMap<String, String> data = getParams( url );
		Intent mailIntent;
		mailIntent = new Intent(android.content.Intent.ACTION_SEND);
		mailIntent.setType("text/plain");
		mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


		if( data.containsKey("to") ){
			// Each of to, cc and bcc holds one address, wrapped as a one-element array as the
			// intent extras require.
			mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{data.get("to").toString()});
		}

		if( data.containsKey("cc") ){
			mailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{data.get("cc").toString()});
		}

		if( data.containsKey("bcc") ){
			mailIntent.putExtra(android.content.Intent.EXTRA_BCC, new String[]{data.get("bcc").toString()});
		}

		if( data.containsKey("subject") ){
			mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, data.get("subject").toString());
		}

		if( data.containsKey("body") ){
			mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, data.get("body").toString());
		}

		app.startActivity(mailIntent);

	}

	/**
	 * get query parameters.
	 *
	 * @param url	query string
	 * @return	parameters
	 */
	static public HashMap<String, String> getParams( String url ) {
		// URI.create throws IllegalArgumentException on a malformed url. Values are decoded as
		// UTF-8.
		List<NameValuePair> data = URLEncodedUtils.parse(URI.create(url), "UTF-8");
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < data.size(); i++) {
			// The limit of 2 keeps any '=' inside the value. A pair with no value or an empty
			// value is skipped, and a repeated name keeps the last value, so "?to=a&to=b&cc="
			// gives {to=b}.
			String[] values = data.get(i).toString().split( "=", 2 );
			if (values.length == 2 && values[1].length() > 0) {
				map.put(values[0], values[1]);
			}
		}

		return map;
	}


	/**
	 * Show dialog.
	 *
	 * @param title	Title
	 * @param message	Message
	 * @prarm retryButtonName	Retry button name
	 */
	static public void showDialog(final String title, final String message, final String retryButtonName)
	{
		app.runOnUiThread(new SimpleDialogRunnable(title, message, retryButtonName));
	}

	/**
	 * Show retry dialog.
	 *
	 * @param title	Title
	 * @param message	Message
	 * @prarm retryButtonName	Retry button name
	 */
	static public void showRetryDialog(final String title, final String message, final String retryButtonName)
	{
		app.runOnUiThread(new RetryDialogRunnable(title, message, retryButtonName));
	}

	/**
	 * Retry & Cancel dialog.
	 *
	 * @param title	Title
	 * @param message	Message
	 * @param cancelButtonName Cancel button name
	 * @param retryButtonName Retry button name
	 */
	static public void showRetryAndCancelDialog(final String title, final String message, final String cancelButtonName, final String retryButtonName)
	{
		// The runnable takes retry before cancel, the reverse of this method's parameters.
		app.runOnUiThread(new RetryAndCancelDialogRunnable(title, message, retryButtonName, cancelButtonName));
	}

	/**
	 * Dialog button event.
	 *
	 * @param retry	1 if the retry button was pressed, otherwise 0.
	 */
	static native void onDialogButton(int retry);

	/**
	 * If no activity can handle the url, the error text is shown as a short toast instead of
	 * throwing.
	 */
	static public void openURL(final String url,final String error){
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));

				try{
					app.startActivity(i);
				}
				catch(Exception e){
					Toast.makeText(app, error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * uri is a package name; returns true only if getPackageInfo finds it.
	 */
	static public boolean appInstalledOrNot(String uri){
		PackageManager pm = app.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	static public void finishPrologue(){}


	/**
	 * Vibrate.
	 *
	 * @param milliseconds	Vibration time[ms]
	 */
	static public void vibrate(long milliseconds){
		Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(milliseconds);
	}

	/**
	 * Vibrate by pattern.
	 *
	 * @param pattern	Vibration pattern(size is even number. The 0th index is the wait time[msec]. Default off, because it increases by two)
	 * @param repeat	Repeat(set -1 if don't repeat)
	 */
	static public void vibrateWithPattern(long[] pattern, int repeat){
		Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(pattern, repeat);
	}

	/**
	 * Cancel vibration.
	 */
	static public void cancelVibrate(){
		Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		v.cancel();
	}

	/**
     * Returns the free space in bytes on the filesystem of the internal files dir.
     *
     * @return the number of bytes of free space on the filesystem
     */
	static public long getFreeSize() {
		return app.getFilesDir().getFreeSpace();
	}

	/**
	 * Returns full path includes internal cache dir.
	 * @return full path
	 */
	static public String getCachePath() {

		File file =  app.getCacheDir();
		return file.getAbsolutePath();
	}

	/**
	 * Is DBC case.
	 *
	 * @param c	character
	 * @return	Judgment result
	 */
	static public boolean isDbcCase(char c) {
		// ASCII & NUM & Half Katakana Range
		return ( c >= 0x20 && c <= 0x7f ) || ( c >= 0xff61 && c <= 0xff9f );
	}

	/**
	 * Get length.
	 *
	 * @param str  string
	 * @return	length
	 */
	static public int getLength(String str) {
		// Counts display width: one per char in isDbcCase ranges, two otherwise, so "ab" plus one
		// full-width kana gives 4. A surrogate pair counts as two chars, giving 4.
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if ( isDbcCase(ch) ){
				len++;
			} else {
				len += 2;
			}
		}
		return len;
	}

	/**
	 * UrlDecode
	 *
	 * @param str  string
	 * @return	str
	 */
	static public String urlDecode(String str) {
		String ret = str;
		try {
			// Returns str unchanged if the encoding is unsupported. A malformed '%' sequence
			// throws IllegalArgumentException to the caller.
			ret = java.net.URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	};

	/**
	 * generate md5 hex digest.
	 *
	 * @param org  original string
	 * @return	To md5 Hex string
	 */
	static public String generateMd5HexDigest( String org ) {

		String ret = "";

		try {
			byte[] str_bytes = org.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5_bytes = md.digest( str_bytes );
			// Zero-padded to 32 digits, since BigInteger drops leading zeros.
			BigInteger bi = new BigInteger(1, md5_bytes);
			ret = String.format("%032x", bi);

		} catch (Exception e) {
			// Returns "" on any failure, including a null org.
			Log.e( "UtilityAndroid", "generate Md5HexDigest Error" );
		}

		return ret;

	}

	/**
	 * Hide navigation bar for Android
	 */
	static public void hideNavigationBar()
	{
		app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// sticky immersive mode with the navigation bar hidden
				app.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		});
	}

	/**
	 * setCookies
	 *
	 */
	static public void setCookies(String json,String domain,String path) throws JSONException{
		CookieManager cookieManager = null;
		    try {
		        // CookieSyncManager.createInstance must run before getInstance() below or that
		        // call throws.
		        CookieSyncManager.createInstance(app.getApplicationContext());
		        cookieManager = CookieManager.getInstance();
		        JSONObject jsonObject = new JSONObject(json);
		        Iterator<?> keys = jsonObject.keys();
		        while(keys.hasNext()){
		            String key = (String)keys.next();
		            // An org.json JSONException here is not caught below; it propagates to the
		            // caller, and cookies already set stay set.
		            String value = jsonObject.getString(key);
		            Log.d("setCokkie", "key = " + key);

		            // domain and path are joined with no separator, so path should start with "/".
		            cookieManager.setCookie(domain + path, key + "=" + value);

		        }
		        // Flushes the cookies set above to storage.
		        CookieSyncManager.getInstance().sync();
		    } catch (com.weltenia.commons.file.json.JSONException e) {
		        e.printStackTrace();
		    }
	}
}
