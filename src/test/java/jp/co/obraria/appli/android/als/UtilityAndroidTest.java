/*
 * These tests call the UtilityAndroid statics that native code uses, each on a game started fresh
 * by GameHost.startGame. Results are read from Robolectric shadows: the clipboard, started
 * activities, toasts, the vibrator, CookieManager and the decor view's system UI flags. Some calls
 * do their work through the main looper, so idle runs that queue before a result is checked. The
 * text helpers are checked with worked values.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;

import java.util.HashMap;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** G8 utilities: the UtilityAndroid statics that native code calls. */
@RunWith(RobolectricTestRunner.class)
public class UtilityAndroidTest {
	private AppActivity activity;

	@Before
	public void start() {
		activity = GameHost.startGame();
	}

	@Test
	public void deviceValues() {
		String uuid = UtilityAndroid.getUUID();
		// 36 characters is the length of a hyphenated UUID; a second call returns the same value.
		assertEquals(36, uuid.length());
		assertEquals(uuid, UtilityAndroid.getUUID());
		// On a fresh install, both of these ids are null.
		assertNull(UtilityAndroid.getOldUUID());
		assertNull(UtilityAndroid.getDUUID());
		// The id is written into Robolectric's settings, so the getter is seen to read it from
		// there.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", UtilityAndroid.getAndroidID());
		// These three device values come back as empty strings here.
		assertEquals("", UtilityAndroid.getMacAddress());
		assertEquals("", UtilityAndroid.getICCID());
		assertEquals("", UtilityAndroid.getIMSI());
		assertEquals(Build.DEVICE, UtilityAndroid.getDeviceName());
		assertEquals(Build.VERSION.SDK_INT, UtilityAndroid.getOSVersion());
		// Matches the manifest's versionName.
		assertEquals("1.0.0", UtilityAndroid.getAppVersion());
		assertTrue(UtilityAndroid.getFreeSize() > 0);
		assertEquals(activity.getCacheDir().getAbsolutePath(), UtilityAndroid.getCachePath());
		assertTrue(UtilityAndroid.appInstalledOrNot(activity.getPackageName()));
		// A package that is not installed gives false.
		assertFalse(UtilityAndroid.appInstalledOrNot("com.example.absent"));
	}

	@Test
	public void clipboardBrowserUrlAndMail() {
		UtilityAndroid.copyToClipboard("GIFT-2024");
		idle();
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GIFT-2024", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Percent escapes are decoded before the browser is opened: %3F becomes "?" and %3D
		// becomes "=".
		UtilityAndroid.openSystemBrowser("https://help.example/faq%3Fq%3D1");
		idle();
		assertEquals("https://help.example/faq?q=1", shadowOf(activity).getNextStartedActivity().getDataString());
		UtilityAndroid.openURL("https://news.example/", "No app can open this link");
		idle();
		assertEquals("https://news.example/", shadowOf(activity).getNextStartedActivity().getDataString());

		// The mailto query becomes an ACTION_SEND intent: to goes into the EXTRA_EMAIL array, %20
		// in the subject becomes a space, the body a%3Db becomes a=b, and the empty cc adds no
		// extra.
		UtilityAndroid.sendMail("mailto://?to=support@example.com&subject=Help%20me&cc=&body=a%3Db");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Help me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("a=b", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(mail.hasExtra(Intent.EXTRA_CC));
	}

	@Test
	public void urlNoAppCanOpenShowsTheErrorToast() {
		// With activity checks on, starting an activity that nothing resolves throws, which sends
		// openURL to its error toast; finally turns the checks off again.
		shadowOf(activity.getApplication()).checkActivities(true);
		try {
			UtilityAndroid.openURL("", "No app can open this link");
			idle();
		} finally {
			shadowOf(activity.getApplication()).checkActivities(false);
		}
		assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textHelpers() {
		// Full-width あ counts 2 and half-width ｱ counts 1, so "abあ" is 1+1+2 = 4 and "abｱ" is 3.
		assertEquals(4, UtilityAndroid.getLength("abあ"));
		assertEquals(3, UtilityAndroid.getLength("abｱ"));
		// '~' counts as double-byte here and '\n' does not.
		assertTrue(UtilityAndroid.isDbcCase('~'));
		assertFalse(UtilityAndroid.isDbcCase('\n'));
		// "+" decodes to a space, and %E3%81%82 is the UTF-8 form of あ.
		assertEquals("あ b", UtilityAndroid.urlDecode("%E3%81%82+b"));
		// The digest comes out as lowercase hex, and null gives an empty string rather than an
		// error.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", UtilityAndroid.generateMd5HexDigest("abc"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", UtilityAndroid.generateMd5HexDigest("a"));
		assertEquals("", UtilityAndroid.generateMd5HexDigest(null));
		// A repeated key keeps its last value (to=b); the empty value and the bare flag are left
		// out.
		HashMap<String, String> params = UtilityAndroid.getParams("application://scene?func=shop&to=a&to=b&empty=&flag");
		// A TreeMap sorts the keys, so the printed map has a fixed order.
		assertEquals("{func=shop, to=b}", new java.util.TreeMap<String, String>(params).toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void badUrlIsRejectedByGetParams() {
		// The unescaped space makes getParams throw instead of returning a partial map.
		UtilityAndroid.getParams("application://scene?func=a b");
	}

	@Test
	public void vibrationCookiesAndNavigationBar() throws JSONException {
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		UtilityAndroid.vibrate(300);
		assertEquals(300, vibrator.getMilliseconds());
		// A repeat of -1 plays the four-step pattern once.
		UtilityAndroid.vibrateWithPattern(new long[] {0, 100, 50, 100}, -1);
		assertEquals(4, vibrator.getPattern().length);
		UtilityAndroid.cancelVibrate();
		assertTrue(vibrator.isCancelled());

		// Each key of the JSON object becomes a cookie on that host and path.
		UtilityAndroid.setCookies("{\"sid\":\"s1\",\"lang\":\"zh\"}", "https://web.gameserver.example", "/");
		String cookies = CookieManager.getInstance().getCookie("https://web.gameserver.example/");
		assertTrue(cookies, cookies.contains("sid=s1") && cookies.contains("lang=zh"));

		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(0);
		UtilityAndroid.hideNavigationBar();
		idle();
		// Only the hide-navigation bit is checked; other bits may differ.
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
