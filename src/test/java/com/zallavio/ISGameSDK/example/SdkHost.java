package com.zallavio.ISGameSDK.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.Tellera.ikemenals2017.R;
import com.appsflyer.AppsFlyerLib;
import com.facebook.StandIn;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zallavio.ISGameSDK.BindingMethodISGame;
import com.zallavio.ISGameSDK.Constants;
import com.zallavio.ISGameSDK.IABUtil.IabHelper;
import com.zallavio.ISGameSDK.ISGameLaunchActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.obraria.appli.android.als.GameHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Test helper for the game SDK: starts the example game as a new app start and plays Android's part for the
 * activities the SDK starts (all translucent: the one below is paused while another covers it and resumed when that
 * one finishes).
 */
public final class SdkHost {
	/** The SDK's statics (Constants, singletons, once-per-process flags) as the classes were loaded: a new process's. */
	private static final Map<Field, Object> LOADED = new HashMap<>();
	private static final List<Intent> started = new ArrayList<>();
	private static final Deque<ActivityController<? extends Activity>> open = new ArrayDeque<>();
	private static final Set<Activity> paused = new HashSet<>();

	static {
		for (String name : new File("target/classes/com/zallavio/ISGameSDK").list()) {
			if (name.endsWith(".class") && !name.contains("$")) {
				for (Field f : ReflectionHelpers.loadClass(SdkHost.class.getClassLoader(),
						"com.zallavio.ISGameSDK." + name.replace(".class", "")).getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic()) {
						LOADED.put(f, ReflectionHelpers.getStaticField(f));
					}
				}
			}
		}
	}

	private SdkHost() {}

	/**
	 * Starts the server stand-in and, after reset(), the example game (which starts the SDK and its login); waits for
	 * the SDK's set-up from other threads (advertising id, default data, recoup check, device registration). Then
	 * the device is this one (null: the stand-in's advertising id).
	 */
	public static ExampleGame startGame(String device) {
		reset();
		StubServer.start();
		ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
		callback("GoogleIAB_RecoupSuccessCallback");
		GameHost.idleUntil(() -> !Constants.Advertising_ID.isEmpty() && Constants.RegDeviceResult != null);
		if (device != null) {
			Constants.Advertising_ID = device;
		}
		drain();
		return game;
	}

	/** Puts back what the SDK tests change: every SDK static as a new process has it, the stand-ins' test settings. */
	public static void reset() {
		LOADED.forEach(ReflectionHelpers::setStaticField);
		IabHelper.setPaidForTests(false);
		// The SDK's conversion listener would stay with the stand-in and hear the game shell's start.
		ReflectionHelpers.setStaticField(AppsFlyerLib.class, "instance", null);
		StandIn.reset();
		GoogleApiClient.setStandInAccount(null);
		GoogleAuthUtil.setNextErrorForTests(null);
		ExampleGame.RESULTS.clear();
		started.clear();
		open.clear();
		paused.clear();
	}

	/**
	 * Waits for the SDK to start an intent for this activity class name or action (with this "action" extra, when not
	 * null) and takes the oldest such; others stay for later.
	 */
	public static Intent started(String classOrAction, String action) {
		Intent[] found = new Intent[1];
		GameHost.idleUntil(() -> {
			drain();
			for (Intent i : started) {
				if ((classOrAction.equals(i.getAction())
						|| i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))
						&& (action == null || action.equals(i.getStringExtra("action")))) {
					started.remove(found[0] = i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Moves the intents started so far, oldest first, to the list that started() takes from. */
	private static void drain() {
		int end = started.size();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			started.add(end, i); // Robolectric hands out the newest first
		}
	}

	/** Leaves unopened the login that the example game started, for a test whose game calls another entry. */
	public static void dropLogin() {
		started(ISGameLaunchActivity.class.getName(), null);
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return open(cls, null);
	}

	/**
	 * Builds the next started activity of this class (with this "action" extra, when not null) as Android would,
	 * pausing the SDK activity it covers.
	 */
	public static <T extends Activity> T open(Class<T> cls, String action) {
		Intent intent = started(cls.getName(), action);
		closeFinished();
		if (!open.isEmpty() && paused.add(open.peek().get())) {
			open.peek().pause();
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		open.push(c);
		return c.get();
	}

	/** Waits for the top SDK activity to finish, closes the finished ones and resumes the one they covered (or null). */
	public static Activity settle() {
		GameHost.idleUntil(() -> open.isEmpty() || open.peek().get().isFinishing());
		closeFinished();
		if (open.isEmpty()) {
			return null;
		}
		if (paused.remove(open.peek().get())) {
			open.peek().resume();
		}
		return open.peek().get();
	}

	/**
	 * A full-screen activity covers the top SDK activity and closes again (or the user leaves and comes back): the SDK
	 * activity stops, starts again, gets what comes back (back: an activity result, or null) and resumes. One that
	 * finished while stopped is destroyed and gets nothing.
	 */
	public static void coverAndReturn(Runnable back) {
		ActivityController<? extends Activity> c = open.peek();
		c.pause().stop();
		if (c.get().isFinishing()) {
			open.pop().destroy();
			return;
		}
		c.restart();
		if (back != null) {
			back.run();
		}
		c.resume();
	}

	private static void closeFinished() {
		while (!open.isEmpty() && open.peek().get().isFinishing()) {
			ActivityController<? extends Activity> c = open.pop();
			if (!paused.remove(c.get())) {
				c.pause();
			}
			c.stop().destroy();
		}
	}

	/** The user grants the GET_ACCOUNTS request that this activity makes. */
	public static void grantAccounts(Activity activity) {
		GameHost.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
	}

	/** The user picks this Google account (null: cancels) in the chooser that the activity started for a result. */
	public static void chooseGoogleAccount(Activity activity, String account) {
		GameHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		GoogleApiClient.setStandInAccount(account);
		shadowOf(activity).receiveResult(chooser, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
	}

	/** After a moment, the user agrees on the full-screen consent screen that this (top) SDK activity started. */
	public static void consent(Activity activity) {
		GameHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		long moment = System.currentTimeMillis() + 300;
		GameHost.idleUntil(() -> System.currentTimeMillis() > moment);
		Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
		coverAndReturn(() -> shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null));
	}

	/** The dialog shown last that still shows, or null. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** How many dialogs of this class show. */
	public static int showing(Class<? extends Dialog> cls) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += cls.isInstance(d) && d.isShowing() ? 1 : 0;
		}
		return n;
	}

	/** Taps the view with this id in the topmost showing dialog that has one. */
	public static void tap(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			View view = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
			if (view != null) {
				view.performClick();
				GameHost.idleUntil(() -> true);
				return;
			}
		}
		throw new AssertionError("no showing dialog has view " + id);
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the alert on top once it shows; returns its title and message. */
	public static String press(int which) {
		GameHost.idleUntil(() -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getButton(which) != null
				&& ((AlertDialog) dialog()).getButton(which).getVisibility() == View.VISIBLE);
		AlertDialog alert = (AlertDialog) dialog();
		String text = shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage();
		alert.getButton(which).performClick();
		GameHost.idleUntil(() -> true);
		return text;
	}

	/**
	 * Waits for the callback with this name, takes the oldest out of ExampleGame.RESULTS and returns its arguments as
	 * printed, e.g. "true, guest100002, ...".
	 */
	public static String callback(String name) {
		GameHost.idleUntil(() -> find(name) != null);
		String args = find(name);
		ExampleGame.RESULTS.remove(name + "[" + args + "]");
		return args;
	}

	/** The arguments of the oldest callback with this name not yet taken, or null. */
	public static String find(String name) {
		for (String r : ExampleGame.RESULTS) {
			if (r.startsWith(name + "[")) {
				return r.substring(name.length() + 1, r.length() - 1);
			}
		}
		return null;
	}

	/** Messages logged under the tag, oldest first. */
	public static List<String> logs(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	/** Logs in as a guest through the login dialog that the game started; returns the login code. */
	public static String guestLogin() {
		open(ISGameLaunchActivity.class);
		tap(R.id.Btn_Fast);
		press(AlertDialog.BUTTON_POSITIVE);
		open(BindingMethodISGame.class);
		String code = callback("ISGame_LoginCallback");
		ExampleGame.RESULTS.clear();
		settle();
		return code;
	}

	/** The platform account {uid, relogin key} that a login code stands for, as the game's server learns it. */
	public static String[] account(String code) {
		String[] account = StubServer.exchangeCode(code);
		assertNotNull("no account for code " + code, account);
		return account;
	}
}
