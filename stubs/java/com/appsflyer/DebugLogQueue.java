/* Stand-in for AppsFlyer's DebugLogQueue (stubs/): logs each pushed message under the tag AppsFlyerStandIn. */
package com.appsflyer;

import android.util.Log;

public class DebugLogQueue {

	private static DebugLogQueue instance = null;

	public static synchronized DebugLogQueue getInstance() {
		if (instance == null) {
			instance = new DebugLogQueue();
		}
		return instance;
	}

	public void push(String message) {
		Log.i(AppsFlyerLib.TAG, "debug " + message);
	}
}
