/* Stand-in for Firebase Analytics' FirebaseAnalytics (stubs/): logs each event with its parameters under the tag FirebaseStandIn. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance = null;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/** Logs "logEvent NAME {key=value, ...}", keys sorted. */
	public void logEvent(String name, Bundle params) {
		Map<String, Object> values = new TreeMap<String, Object>();
		if (params != null) {
			for (String key : params.keySet()) {
				values.put(key, params.get(key));
			}
		}
		Log.i("FirebaseStandIn", "logEvent " + name + " " + values);
	}
}
