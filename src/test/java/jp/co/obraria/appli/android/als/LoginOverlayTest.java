/*
 * These tests cover the terms and login overlay that showAgreementDialog attaches to contentRoot,
 * along with the Facebook login and account binding around it. start clears both hosts, resets
 * StandIn, starts the game and waits until host discovery fills the API host. The helpers then
 * show the overlay, tap its views by their text, read or confirm the newest AlertDialog, and run
 * the Facebook path: check the box, tap Facebook, confirm the warning. Results are read from
 * nativeAgreementCallback(id, true) lines in the native log, the overlay's parent, the current
 * AccessToken and WelteniaAID values. StubServer answers the network calls, and one test stops it
 * to force a failure.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.StandIn;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;
import com.weltenia.aid.WelteniaAID;
import com.weltenia.aid.WelteniaAIDConst;
import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;

import java.net.InetSocketAddress;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginOverlayTest {
	/**
	 * Expected text of the dialog shown while the terms box is unchecked.
	 */
	private static final String TERMS_NOTICE = "請確認並同意服務條款。";
	/**
	 * Expected text of the dialog shown when the account post cannot reach the server.
	 */
	private static final String SERVER_ERROR = "無法連結遊戲伺服器，請檢查網路狀況後再試。";

	/** Starts the game in a fresh process state, with the hosts discovered. */
	private static AppActivity start() {
		// Empty hosts make the startup fetch fill them again; a non-empty API host shows that the
		// fetch has finished.
		AppActivity.URL_FQDN = "";
		AppActivity.API_URL_FQDN = "";
		// setUser and setNextLogin change StandIn inside tests, so it is reset before each start.
		StandIn.reset();
		AppActivity activity = GameHost.startGame();
		GameHost.idleUntil(() -> !AppActivity.API_URL_FQDN.isEmpty());
		return activity;
	}

	private static void showOverlay(AppActivity activity, long callback) {
		AppActivity.showAgreementDialog(callback);
		// The overlay counts as shown once fblogin is attached to a parent.
		GameHost.idleUntil(() -> activity.fblogin.getParent() != null);
	}

	private static void tap(AppActivity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches views whose text contains the string; get(0) throws if nothing matches.
		activity.fblogin.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null before any dialog exists, so idleUntil conditions can poll it safely.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Checks the box (if not yet), taps Facebook and confirms the warning. */
	private static void facebookLogin(AppActivity activity) {
		// performClick toggles the box, so it is only clicked when unchecked; clicking a checked
		// box would uncheck it.
		if (!activity.chkLicense.isChecked()) {
			activity.chkLicense.performClick();
		}
		tap(activity, "Facebook");
		confirm();
	}

	private static void overlayFacebookLogin(AppActivity activity, long callback) {
		showOverlay(activity, callback);
		facebookLogin(activity);
		// The overlay is detached only after a login that succeeds, so this wait is the success
		// signal.
		GameHost.idleUntil(() -> activity.fblogin.getParent() == null);
	}

	/** Runs r on a looper thread of its own, as WebView runs JS bridge calls, waits for it, then runs what it posted to the main thread. */
	private static void onBridgeThread(Runnable r) throws InterruptedException {
		HandlerThread bridge = new HandlerThread("JavaBridge");
		// A daemon thread cannot keep the test JVM alive after the run.
		bridge.setDaemon(true);
		bridge.start();
		CountDownLatch done = new CountDownLatch(1);
		new Handler(bridge.getLooper()).post(() -> {
			r.run();
			done.countDown();
		});
		// The bridge thread runs r alone; the main looper is idled only after r has finished, so
		// whatever r posted runs here.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void termsOverlayNeedsTheBoxThenGuestReportsAgreement() {
		AppActivity activity = start();
		showOverlay(activity, 31L);
		// The terms link starts an activity with the terms page as its data.
		tap(activity, "服務條款");
		assertEquals("https://www.terms-portal.example/member-rule",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Without the box checked, Guest and Facebook both show TERMS_NOTICE and leave the overlay
		// attached.
		tap(activity, "Guest");
		assertEquals(TERMS_NOTICE, dialogMessage());
		// Resetting lets the Facebook check below see a new dialog instead of the one from Guest.
		ShadowAlertDialog.reset();
		tap(activity, "Facebook");
		assertEquals(TERMS_NOTICE, dialogMessage());
		assertSame(activity.contentRoot, activity.fblogin.getParent());

		activity.chkLicense.performClick();
		// With the box checked, Guest detaches the overlay and reports agreement for callback 31.
		tap(activity, "Guest");
		assertNull(activity.fblogin.getParent());
		assertTrue(GameHost.nativeCalls().contains("nativeAgreementCallback(31, true)"));
	}

	@Test
	public void facebookLoginSavesTheServersUuidAndEachFacebookIdKeepsItsOwn() throws Exception {
		AppActivity activity = start();
		// The device id held before any login, which is sent with the account post.
		String deviceId = WelteniaAID.getWelteniaAID(activity);
		StandIn.setUser("2003000000000001", "Overlay One", "overlay-1@example.com");
		overlayFacebookLogin(activity, 32L);
		// A new Facebook id: its account takes the uuid the device sent.
		assertEquals(deviceId, WelteniaAID.getWelteniaAID(activity));
		assertTrue(GameHost.nativeCalls().contains("nativeAgreementCallback(32, true)"));

		// With the token kept, the next agreement request is answered at once, without the overlay.
		AppActivity.showAgreementDialog(33L);
		GameHost.idleUntil(() -> GameHost.nativeCalls().contains("nativeAgreementCallback(33, true)"));
		assertNull(activity.fblogin.getParent());

		// A second Facebook id on this device sends a uuid that the first one holds: it gets its own.
		LoginManager.getInstance().logOut();
		StandIn.setUser("2003000000000002", "Overlay Two", "overlay-2@example.com");
		overlayFacebookLogin(activity, 34L);
		String second = WelteniaAID.getWelteniaAID(activity);
		assertNotEquals(deviceId, second);

		// The first id again: the server knows it and answers its account's uuid.
		LoginManager.getInstance().logOut();
		StandIn.setUser("2003000000000001", "Overlay One", "overlay-1@example.com");
		overlayFacebookLogin(activity, 35L);
		assertEquals(deviceId, WelteniaAID.getWelteniaAID(activity));
	}

	@Test
	public void facebookLoginWithServerStoppedShowsErrorClearsTokenAndKeepsOverlay() {
		AppActivity activity = start();
		StandIn.setUser("2003000000000003", "Overlay Three", "overlay-3@example.com");
		showOverlay(activity, 36L);
		// The server is stopped only after the overlay is up, so only the login's own request
		// fails; finally restarts it for later tests.
		StubServer.stop();
		try {
			facebookLogin(activity);
			GameHost.idleUntil(() -> SERVER_ERROR.equals(dialogMessage()));
		} finally {
			StubServer.start();
		}
		// After the failure no token is left, and the overlay is still attached.
		assertNull(AccessToken.getCurrentAccessToken());
		assertSame(activity.contentRoot, activity.fblogin.getParent());
		assertFalse(GameHost.nativeCalls().contains("nativeAgreementCallback(36, true)"));
	}

	@Test
	public void facebookLoginCancelledOrFailedKeepsOverlay() {
		AppActivity activity = start();
		showOverlay(activity, 37L);
		// A cancelled login leaves no token; no dialog is checked on this path.
		StandIn.setNextLogin(StandIn.CANCEL);
		facebookLogin(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AccessToken.getCurrentAccessToken());

		// A profile that shares no email: the login ends with the Facebook error and no token.
		StandIn.setUser("2003000000000006", "No Mail", null);
		facebookLogin(activity);
		GameHost.idleUntil(() -> "Facebook連線錯誤，請檢查網路狀況後再試。".equals(dialogMessage()));
		assertNull(AccessToken.getCurrentAccessToken());
		// The next failure shows the same message, so without this reset the old dialog would
		// satisfy the wait at once.
		ShadowAlertDialog.reset();

		StandIn.setNextLogin(StandIn.ERROR);
		facebookLogin(activity);
		GameHost.idleUntil(() -> "Facebook連線錯誤，請檢查網路狀況後再試。".equals(dialogMessage()));
		assertNull(AccessToken.getCurrentAccessToken());
		assertSame(activity.contentRoot, activity.fblogin.getParent());
		assertFalse(GameHost.nativeCalls().contains("nativeAgreementCallback(37, true)"));
	}

	/** G15: the account post carries a Japanese name and email as UTF-8. */
	@Test
	public void postJsonSendsJapaneseNamesIntact() throws Exception {
		AppActivity activity = GameHost.startGame();
		String[] got = new String[1];
		// Port 0 lets the system choose a free port; the handler runs on the server's own thread
		// and stores the body in got.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// The \A delimiter makes next() return the whole body, decoded as UTF-8.
			got[0] = new java.util.Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
			// A length of -1 sends a 200 with no body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		try {
			JsonUtils.postJson(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/get/data",
					JsonUtils.createCodeValidateJson(activity, "2003000000000007", "u1", "綾瀬 遥", "あや@example.com", "t1"),
					new WelteniaAsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {}
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
					});
			GameHost.idleUntil(() -> got[0] != null);
		} finally {
			server.stop(0);
		}
		// The body is the failure message, so a mismatch prints what was sent.
		assertTrue(got[0], got[0].contains("\"name\":\"綾瀬 遥\"") && got[0].contains("あや@example.com"));
	}

	@Test
	public void deviceIdIsMadeOnceAndStoredEncrypted() throws Exception {
		AppActivity activity = start();
		String id = WelteniaAID.getWelteniaAID(activity);
		// Asking twice gives the same id; it is made once and then kept.
		assertEquals(id, WelteniaAID.getWelteniaAID(activity));
		String stored = activity.getSharedPreferences(WelteniaAIDConst.AID, Context.MODE_PRIVATE)
				.getString(WelteniaAIDConst.AID_CHARA, null);
		// The stored preference never holds the id as plain text.
		assertFalse(stored.contains(id));
	}

	@Test
	public void webViewBindAccountPostsTheFacebookIdAndARebindAfterReinstallRestoresItsUuid() throws Exception {
		AppActivity activity = start();
		// Clearing the static makes openWebview build a fresh WebView for this activity.
		WebViewController.currentController = null;
		activity.openWebview(AppActivity.URL_FQDN + "/index.html", 1280, 720, 0, 0, 1280, 720, 41L, false, true, true);
		GameHost.idleUntil(() -> WebViewController.getWebView() != null);
		// The page reaches Java through the interface registered under the name "android".
		WebViewController.JSBridge page = (WebViewController.JSBridge)
				shadowOf(WebViewController.getWebView()).getJavascriptInterface("android");
		// The id made on this install, which the bind should keep.
		String installed = WelteniaAID.getWelteniaAID(activity);
		StandIn.setUser("2003000000000004", "Binder", "binder@example.com");

		// The page's android.bindAccount() (WebView calls it on its own bridge thread), then the warning confirmed:
		// login, /me, post, "bound" dialog.
		onBridgeThread(page::bindAccount);
		// Confirms the warning dialog shown by bindAccount before the login starts.
		confirm();
		GameHost.idleUntil(() -> "帳號綁定成功！".equals(dialogMessage()));
		assertEquals(installed, WelteniaAID.getWelteniaAID(activity));

		// A reinstall makes a new device id; binding the same Facebook id brings the account's uuid back.
		LoginManager.getInstance().logOut();
		// Clearing the id's preferences acts like a reinstall, so a new id is made.
		activity.getSharedPreferences(WelteniaAIDConst.AID, Context.MODE_PRIVATE).edit().clear().commit();
		assertNotEquals(installed, WelteniaAID.getWelteniaAID(activity));
		onBridgeThread(page::bindAccount);
		confirm();
		GameHost.idleUntil(() -> "帳號綁定成功！".equals(dialogMessage()));
		// Binding the same Facebook id brings back the id from the first install.
		assertEquals(installed, WelteniaAID.getWelteniaAID(activity));
	}
}
