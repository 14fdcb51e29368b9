package com.zallavio.ISGameSDK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.StandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zallavio.ISGameSDK.IABUtil.IabHelper;
import com.zallavio.ISGameSDK.example.ExampleGame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.appli.android.als.GameHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** Test helper: starts the SDK's example game as a new app start and drives the activities the SDK starts. */
final class SdkGame {
	private static final List<Intent> started = new ArrayList<Intent>();

	private SdkGame() {}

	/** Starts ExampleGame with the SDK's per-process state new (singleton, launch event, init flags) and waits for its set-up. */
	static ExampleGame start() throws Exception {
		StubServer.start();
		setStatic(ISGame.class, "instance", null);
		setStatic(ISGA.class, "launch", false);
		Constants.InitAFCheck = false;
		Constants.InitBillingCheck = false;
		Constants.RegDeviceResult = null;
		Constants.Google_PushID = "";
		ISBilling.getInstance().ClearStaticData();
		Constants.Recoup_Receipt = false;
		ExampleGame.RESULTS.clear();
		started.clear();
		ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
		next("GoogleIAB_RecoupSuccessCallback");
		drain();
		return game;
	}

	/** Puts back the player data, billing and Facebook state the tests change. */
	static void reset() {
		Constants.ISGame_UID = "";
		Constants.Game_UID = "";
		Constants.Game_NickName = "";
		Constants.Game_AreaID = "";
		Constants.Game_AreaName = "";
		Constants.Game_ServerID = "";
		Constants.Game_ServerName = "";
		Constants.FB_Login = false;
		Constants.GoogleIABTest_HaveAllData = false;
		IabHelper.setPaidForTests(false);
		StandIn.reset();
		GoogleApiClient.setStandInAccount(null);
	}

	/** Waits for the callback (by name), takes it out of ExampleGame.RESULTS and returns its arguments, e.g. "[x]". */
	static String next(String callback) {
		GameHost.idleUntil(() -> find(callback) >= 0);
		return ExampleGame.RESULTS.remove(find(callback)).substring(callback.length());
	}

	private static int find(String callback) {
		for (int i = 0; i < ExampleGame.RESULTS.size(); i++) {
			if (ExampleGame.RESULTS.get(i).startsWith(callback + "[")) {
				return i;
			}
		}
		return -1;
	}

	/** The oldest intent not yet taken that the SDK started for this activity class or intent action (and "action" extra, when not null). */
	static Intent startedIntent(String className, String action) {
		drain();
		for (Intent i : started) {
			String target = i.getComponent() != null ? i.getComponent().getClassName() : String.valueOf(i.getAction());
			if (target.endsWith(className) && (action == null || action.equals(i.getStringExtra("action")))) {
				started.remove(i);
				return i;
			}
		}
		return null;
	}

	/** Moves the activities started so far, oldest first, to the list that open() takes from. */
	private static void drain() {
		int end = started.size();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			started.add(end, i); // Robolectric hands out the newest first
		}
	}

	/** Waits until the SDK starts the activity, then builds and starts it as Android would. */
	static <T extends Activity> T open(Class<T> cls, String action) {
		Intent[] intent = new Intent[1];
		GameHost.idleUntil(() -> (intent[0] = startedIntent(cls.getSimpleName(), action)) != null);
		return Robolectric.buildActivity(cls, intent[0]).setup().get();
	}

	/** Messages logged under the tag, oldest first. */
	static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
