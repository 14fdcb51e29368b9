/*
 * Receives AppsFlyer attribution callbacks and logs each key and value. On success it stores the
 * whole map as one JSON string under af_conversiondata in the default shared preferences. Both
 * success callbacks take the same log-then-save path, while the two failure callbacks only log.
 */
package com.zallavio.ISGameSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.DebugLogQueue;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AFConversionListener implements AppsFlyerConversionListener {

	private static final String TAG = "AFConversionListener";

	/**
	 * Static, so every instance saves through the context given to the most recent constructor
	 * call.
	 */
	private static Context mContext;

	public AFConversionListener(Context context) {
		mContext = context;
	}

	@Override
	public void onAppOpenAttribution(Map<String, String> attributionData) {
		ISLog.i(TAG, "onAppOpenAttribution");
		printMap(attributionData);
		saveJSONStringConversionData(attributionData);
	}

	@Override
	public void onAttributionFailure(String errorMessage) {
		ISLog.i(TAG, "error getting conversion data: " + errorMessage);
	}

	@Override
	public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
		ISLog.i(TAG, "onInstallConversionDataLoaded");
		DebugLogQueue.getInstance().push("\n" + "Got conversion data from server");
		printMap(conversionData);
		saveJSONStringConversionData(conversionData);
	}

	@Override
	public void onInstallConversionFailure(String errorMessage) {
		ISLog.i(TAG, "error getting conversion data: " + errorMessage);
	}

	private void printMap(Map<String, String> map) {
		for (String key : map.keySet()) {
			ISLog.i(TAG, key + " = " + map.get(key));
		}
	}

	private void saveJSONStringConversionData(Map<String, String> map) {
		ISLog.i(TAG, "saveJSONStringConversionData");

		JSONObject data = new JSONObject();

		// A key whose put throws JSONException is skipped and the remaining keys are still saved.
		for (String key : map.keySet()) {
			try {
				data.put(key, map.get(key));
			} catch (JSONException e) {
			}
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("af_conversiondata", data.toString());
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();

		ISLog.i(TAG, "AF Register Done");
	}

}
