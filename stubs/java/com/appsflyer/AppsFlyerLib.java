/* Stand-in for AppsFlyer's AppsFlyerLib (stubs/): logs each setting and event under the tag AppsFlyerStandIn and gives a registered listener the install's conversion data. */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Once tracking has started and a conversion listener is registered, the listener gets (on the main
 * thread) an organic install whose is_first_launch is "true" only the first time for this app's data.
 */
public class AppsFlyerLib {

	static final String TAG = "AppsFlyerStandIn";

	private static AppsFlyerLib instance = null;

	private String currencyCode = null;
	private String customerUserId = null;
	private Context trackingContext = null;
	private AppsFlyerConversionListener conversionListener = null;

	public static synchronized AppsFlyerLib getInstance() {
		if (instance == null) {
			instance = new AppsFlyerLib();
		}
		return instance;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
		Log.i(TAG, "setCurrencyCode " + currencyCode);
	}

	public void setGCMProjectNumber(String projectNumber) {
		Log.i(TAG, "setGCMProjectNumber " + projectNumber);
	}

	public void setDeviceTrackingDisabled(boolean disabled) {
		Log.i(TAG, "setDeviceTrackingDisabled " + disabled);
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
		Log.i(TAG, "setCustomerUserId " + id);
	}

	/** Logs the emails hashed as cryptType says. */
	public void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... emails) {
		List<String> hashed = new ArrayList<String>();
		try {
			for (String email : emails) {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance(cryptType.name()).digest(email.getBytes("UTF-8"))) {
					hex.append(String.format("%02x", b));
				}
				hashed.add(hex.toString());
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		Log.i(TAG, "setUserEmails " + cryptType + " " + hashed);
	}

	/**
	 * This stub only logs and keeps the application, while AppsFlyer's SDK also starts reporting
	 * launches to its servers.
	 */
	public void startTracking(Application application, String devKey) {
		Log.i(TAG, "startTracking " + devKey);
		trackingContext = application;
		deliverConversionData();
	}

	public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
		Log.i(TAG, "registerConversionListener");
		conversionListener = listener;
		deliverConversionData();
	}

	/** Logs "trackEvent NAME {key=value, ...} currency=... customerUserId=...", keys sorted. */
	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + new TreeMap<String, Object>(eventValues)
				+ " currency=" + currencyCode + " customerUserId=" + customerUserId);
	}

	public void sendDeepLinkData(Activity activity) {
		Log.i(TAG, "sendDeepLinkData " + activity.getIntent().getData());
	}

	/**
	 * AppsFlyer's SDK gets this data from its servers. This stub makes it up locally, always
	 * organic, and delivers it again on each later startTracking or registration once both are
	 * set.
	 */
	private void deliverConversionData() {
		final Context context = trackingContext;
		final AppsFlyerConversionListener listener = conversionListener;
		if (context == null || listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = context.getSharedPreferences("appsflyer-standin", Context.MODE_PRIVATE);
				boolean first = !prefs.getBoolean("launched", false);
				prefs.edit().putBoolean("launched", true).apply();
				Map<String, String> data = new HashMap<String, String>();
				data.put("af_status", "Organic");
				data.put("is_first_launch", String.valueOf(first));
				Log.i(TAG, "onInstallConversionDataLoaded " + new TreeMap<String, String>(data));
				listener.onInstallConversionDataLoaded(data);
			}
		});
	}
}
