/*
 * Robolectric tests of push messaging. The first test waits for registration, then checks that the
 * registration id was cached in shared preferences and posted to the server under this device's
 * advertising id. The second feeds GCM broadcasts through receive(), which delivers the broadcast
 * and then runs the service it started by hand. It checks that only a real message posts
 * notification 1, and that tapping it reopens the game.
 */
package com.zallavio.ISGameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zallavio.ISGameSDK.example.ExampleGame;
import com.zallavio.ISGameSDK.example.SdkHost;

import java.util.HashMap;

import jp.co.obraria.appli.android.als.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S9 push: GCM registration cached and posted with the device info; a message posts a notification that reopens the game. */
@RunWith(RobolectricTestRunner.class)
public class SdkPushTest {
	@After
	public void tearDown() {
		SdkHost.reset();
	}

	@Test
	public void registrationIdIsCachedAndPostedToDeviceInfo() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		// Registration runs in the background, so the test waits until the device post has a
		// reply.
		GameHost.idleUntil(() -> Constants.RegDeviceResult != null);
		String pushId = game.sdk.getPushID();
		assertTrue(pushId, pushId.startsWith("APA91b"));
		assertEquals("registered", Constants.RegDeviceResult.getString("msg"));
		// The id is cached under this preferences file and key.
		assertEquals(pushId, game.getSharedPreferences("ISGCMRegistration", Context.MODE_PRIVATE)
				.getString("IS_Registration_ID", null));
		// what the server stand-in keeps for this device
		HashMap<String, String> device = new HashMap<String, String>();
		// The server keeps device records keyed by the advertising id.
		device.put("device_id", Constants.Advertising_ID);
		assertEquals(pushId, HttpControler.getInstance()
				.connectServer("https://oauth.gamesdk.example/sdk_default.html", device).getString("push_id"));
	}

	@Test
	public void messagePostsANotificationThatReopensTheGame_otherTypesPostNone() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "3"));
		// A deleted_messages notice posts no notification.
		assertNull(shadowOf(notifications).getNotification(1));

		receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_content", "Double drops tonight!"));
		Notification n = shadowOf(notifications).getNotification(1);
		// The title comes from the gcm_title string resource, looked up by name.
		assertEquals(game.getString(game.getResources().getIdentifier("gcm_title", "string", game.getPackageName())),
				n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Double drops tonight!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the content intent acts as a tap on the notification.
		n.contentIntent.send();
		Intent tap = SdkHost.started(ExampleGame.class.getName(), null);
		// Masks out the SINGLE_TOP flag so that other flags on the intent don't matter.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	/** A GCM message broadcast to ISGCMBroadcastReceiver, and the service it starts. */
	private static void receive(Intent message) {
		// The category is the package name, so the broadcast matches the receiver's filter.
		RuntimeEnvironment.getApplication().sendBroadcast(message.addCategory(RuntimeEnvironment.getApplication().getPackageName()));
		// Idles the main looper so the receiver runs and starts its service.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric records started services but does not run them, so the service is built and
		// its handler called directly with the same intent.
		Robolectric.buildIntentService(ISGCMIntentService.class, service).create().get().onHandleIntent(service);
	}
}
