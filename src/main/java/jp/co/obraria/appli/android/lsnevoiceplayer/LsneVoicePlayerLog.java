/*
 * Static helpers forward a message to Android's log at debug, info, warning or error level, always
 * under the one fixed tag.
 */
package jp.co.obraria.appli.android.lsnevoiceplayer;

import android.util.Log;

/**
 * The voice player's log, under one tag.
 */
public class LsneVoicePlayerLog {
	private static final String TAG = "LsneVoicePlayer";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
