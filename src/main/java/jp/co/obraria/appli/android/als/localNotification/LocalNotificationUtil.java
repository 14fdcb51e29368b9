/*
 * Schedules and cancels one-shot alarms that broadcast to LocalNotificationReciever, with the
 * text, title and request code as extras. The receiver class together with requestCode identifies
 * an alarm, so cancelling needs the same requestCode that was used to set it.
 */
package jp.co.obraria.appli.android.als.localNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets and cancels the alarms that make LocalNotificationReciever show a notification; requestCode tells them apart.
 */
public class LocalNotificationUtil {

    /** Replaces any alarm with the same requestCode by one that fires after intervalSeconds. */
    public static void setLocalNotification(Context context, String msg, int requestCode, int intervalSeconds, String title) {
        Intent intent = new Intent(context, LocalNotificationReciever.class);
        intent.putExtra("local_notification_text", msg);
        intent.putExtra("local_notification_request_code", requestCode);
        intent.putExtra("local_notification_title", title);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same requestCode and puts
        // the new extras in it; setting an alarm with that PendingIntent replaces the earlier one.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The long literal keeps the multiplication in long range: intervalSeconds 3600 gives
        // 3,600,000 ms, one hour from now. RTC_WAKEUP wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalSeconds * 1000L, sender);
    }

    public static void cancelLocalNotification(Context context, int requestCode) {
        Intent intent = new Intent(context, LocalNotificationReciever.class);
        // Extras play no part in PendingIntent matching, so this intent without extras matches the
        // one that was set.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Also cancels the PendingIntent itself, so later lookups no longer find it.
        sender.cancel();
    }
}
