package com.zallavio.ISGameSDK;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to ISGCMIntentService while holding a wake lock, which the
 * service releases with completeWakefulIntent.
 */
public class ISGCMBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "ISGCMBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        ISLog.i(TAG, "onReceive");
        ComponentName comp = new ComponentName(context.getPackageName(), ISGCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
