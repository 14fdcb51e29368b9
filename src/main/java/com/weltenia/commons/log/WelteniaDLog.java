package com.weltenia.commons.log;

import android.util.Log;

/**
 * Logging front for the Weltenia libraries.
 */
public class WelteniaDLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
