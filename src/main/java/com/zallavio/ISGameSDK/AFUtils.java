/*
 * Parses a JSON object string into a map and sends it to AppsFlyer as an in-app event under the
 * given name.
 */
package com.zallavio.ISGameSDK;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AFUtils {

	private static final String TAG = "AFUtils";

	public static void trackAFEvent(Context mContext, String eventName, String eventValues) throws JSONException {
		ISLog.i(TAG, "trackAFEvent " + " Name :" + eventName + " Values :" + eventValues);

		Map<String, Object> eventValue = new HashMap<String, Object>();

		JSONObject values = new JSONObject();
		if(eventValue != null){
			try {
				// A string that fails to parse is logged, and the event is still sent with an
				// empty value map.
				values = new JSONObject(eventValues);
			} catch (Exception e) {
				ISLog.ex(TAG, "eventValues to JSON : " + eventValues);
			}
		}
		ISLog.i(TAG, "values = " + values.toString());
		System.out.println("values: " + values.toString());
		for (Iterator<?> iterator = values.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			// JSONObject.get keeps the JSON types, so a nested object or array reaches the map as
			// a JSONObject or JSONArray, not as text.
			Object value = values.get(key);
			eventValue.put(key, value);
			ISLog.i(TAG, "key: " + key + " value: " + value);
			System.out.println("key: " + key + " value: " + value);
		}

		AppsFlyerLib.getInstance().trackEvent(mContext, eventName, eventValue);
	}

}
