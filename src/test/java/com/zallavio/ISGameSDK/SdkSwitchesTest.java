/*
 * Checks the entries a game calls to change the SDK: the maintenance notice, server choice,
 * locale, orientation, SDK mode, debug logging and game data. Each test starts the example game
 * under a device name of its own. It calls an sdk method and then reads the dialog, started intent
 * or log line that follows, through SdkHost's static helpers. switched() waits for the
 * product-list callback count to grow, because a server change fetches the default data again on
 * another thread.
 */
package com.zallavio.ISGameSDK;

import static com.zallavio.ISGameSDK.example.SdkHost.callback;
import static com.zallavio.ISGameSDK.example.SdkHost.dialog;
import static com.zallavio.ISGameSDK.example.SdkHost.open;
import static com.zallavio.ISGameSDK.example.SdkHost.settle;
import static com.zallavio.ISGameSDK.example.SdkHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.Tellera.ikemenals2017.R;
import com.zallavio.ISGameSDK.example.ExampleGame;
import com.zallavio.ISGameSDK.example.SdkHost;

import jp.co.obraria.appli.android.als.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** S6 the maintenance notice and S13 the switches a game calls (the privacy page follows the locale). */
@RunWith(RobolectricTestRunner.class)
public class SdkSwitchesTest {

	@After
	public void tearDown() {
		// Puts every SDK static and ExampleGame.RESULTS back after each test.
		SdkHost.reset();
	}

	@Test
	public void maintenanceNoticeShowsTheMessageAndOpensTheNews() {
		// The argument becomes Constants.Advertising_ID once set-up is done, so each test runs as
		// its own device.
		ExampleGame game = SdkHost.startGame("switch-maintain");
		// The game has already started a login. dropLogin takes that intent, so the open below
		// gets the launch activity that customerMaintain starts.
		SdkHost.dropLogin();
		game.sdk.customerMaintain("維護至 18:00", "https://oauth.gamesdk.example/news.html");
		open(ISGameLaunchActivity.class);
		assertEquals("維護至 18:00", text(R.id.Text_Maintain_Description));
		tap(R.id.Btn_Notices);
		// The news link is the given address with locale, client_id, type and global parameters
		// appended. Before any changeLocale call the locale is zh_TW.
		assertEquals("https://oauth.gamesdk.example/news.html?locale=zh_TW&client_id=stubclient&type=news&global=1",
				SdkHost.started(Intent.ACTION_VIEW, null).getDataString());
		dialog().cancel();
		// Cancelling the notice finishes the launch activity, so settle finds nothing open and
		// returns null.
		assertNull(settle());
	}

	@Test
	public void serverSelectMovesToTheTestAndAlternateHosts() {
		ExampleGame game = SdkHost.startGame("switch-server");
		// From the default host, ServerSelect moves to the test host, where the default data and
		// the device info are requested again.
		switched(game.sdk::changeISGame_ServerSelect);
		assertTrue(requested("https://test-oauth.gamesdk.example/sdk_default.html"));
		assertTrue(requested("https://test-oauth.gamesdk.example/deviceinfo.html"));
		switched(game.sdk::changeISGame_ServerTrina);
		assertTrue(requested("https://alt-oauth.gamesdk.example/sdk_default.html"));
		// Called again from the alternate host, ServerSelect returns to the default host, as
		// getServerOAuth shows.
		switched(game.sdk::changeISGame_ServerSelect);
		assertEquals("https://oauth.gamesdk.example/", ISGame.getServerOAuth());
	}

	@Test
	public void localeSwitchesTheDialogsToEnglishAndBack() {
		ExampleGame game = SdkHost.startGame("switch-locale");
		game.sdk.changeLocale();
		open(ISGameLaunchActivity.class);
		assertEquals("Choose how to log in", text(R.id.Text_Description));
		tap(R.id.Btn_Privacy);
		// The privacy page is a WebView set as the alert's view, and its URL carries locale=en.
		WebView page = (WebView) shadowOf((AlertDialog) dialog()).getView();
		assertEquals("https://oauth.gamesdk.example/privacy/index/sdk.html?locale=en", shadowOf(page).getLastLoadedUrl());
		game.sdk.changeLocale();
		// startLogin starts a new launch activity, so its dialog is built with the locale switched
		// back.
		game.sdk.startLogin();
		open(ISGameLaunchActivity.class);
		assertEquals("請選擇登入方式", text(R.id.Text_Description));
	}

	@Test
	public void orientationSdkModeDebugAndGameData() {
		ExampleGame game = SdkHost.startGame("switch-more");
		game.sdk.setSDKOrientation(false);
		// false gives SENSOR_PORTRAIT on the launch activity, which still shows DialogLogin.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, open(ISGameLaunchActivity.class).getRequestedOrientation());
		assertTrue(dialog() instanceof DialogLogin);

		// SDK mode keeps a game uid against an empty one and posts it; outside it the value is stored as given.
		game.sdk.saveGame_UID("g-7");
		game.sdk.saveGame_UID("");
		assertEquals("g-7", game.sdk.getGame_UID());
		game.sdk.changeSDKMode();
		game.sdk.saveGame_UID("");
		assertEquals("", game.sdk.getGame_UID());

		game.sdk.debug(false);
		// Cleared after debug(false), so only getCode's logging is checked: it must write no tag
		// that starts with "ISGame".
		ShadowLog.clear();
		game.sdk.getCode();
		assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.tag.startsWith("ISGame")));

		// Game info: only the keys present are taken.
		game.sdk.saveGameInfo("{\"UID\":\"12\"}");
		// "UID" sets the ISGame uid, while the game uid stays empty from the SDK-mode step above.
		assertEquals("12", game.sdk.getISGame_UID());
		assertEquals("", game.sdk.getGame_UID());
	}

	/** Runs a server switch and waits for the default data that it fetches again. */
	private static void switched(Runnable change) {
		long before = productLists();
		change.run();
		// Returns once one more GoogleIAB_GetProductListCallback has arrived than before the
		// change. Nothing takes these out of RESULTS, so the count only grows.
		GameHost.idleUntil(() -> productLists() > before);
	}

	private static long productLists() {
		return ExampleGame.RESULTS.stream().filter(r -> r.startsWith("GoogleIAB_GetProductListCallback")).count();
	}

	private static String text(int id) {
		// Reads from the topmost showing dialog. If that dialog has no view with this id, getText
		// throws a NullPointerException.
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	/** Whether the SDK's log shows a request to this address. */
	private static boolean requested(String url) {
		// Any message under this tag that starts with "URL = " and the address matches, so the
		// same address with a query string added also counts.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ISGame HttpControler")) {
			if (item.msg.startsWith("URL = " + url)) {
				return true;
			}
		}
		return false;
	}
}
