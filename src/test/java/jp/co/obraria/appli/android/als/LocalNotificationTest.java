/*
 * These tests check local notifications. setLocalNotification schedules an alarm, which is read
 * and fired through Robolectric's AlarmManager shadow. The first test fires it, reads the
 * notification that was posted, and sends the notification's content intent to see which activity
 * it opens. The second schedules two alarms, cancels one by its key, and reads the title extra of
 * the one left.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	@Test
	public void alarmPostsNotificationAndTapOpensGame() throws Exception {
		AppActivity game = GameHost.startGame();
		// The delay is in seconds; the alarm should fall about 60 seconds from now.
		game.setLocalNotification(60, "Stamina is full", "stamina", "Stamina");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Rounding to whole seconds absorbs the few milliseconds spent since the alarm was
		// scheduled: a trigger time 59,990 ms ahead rounds to 60.
		assertEquals(60, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0));
		// Firing sends the alarm's PendingIntent; the idle lets the posting code run before the
		// notification manager is read.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Stamina", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Stamina is full", notification.extras.getString(Notification.EXTRA_TEXT));
		// Sending the content intent records a started activity on the application's shadow, which
		// the next line reads.
		notification.contentIntent.send();
		Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void cancelRemovesOnlyThatAlarm() {
		AppActivity game = GameHost.startGame();
		game.setLocalNotification(60, "Event starts", "event", "Event");
		game.setLocalNotification(120, "Gift arrived", "gift", "Gift");
		// Cancels by the key "event", so the alarm keyed "gift" stays scheduled.
		game.cancelLocalNotification("event");
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, left.size());
		// The title extra on the remaining alarm's intent shows which of the two survived.
		assertEquals("Gift", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("local_notification_title"));
	}
}
