/*
 * Robolectric tests of the pages the SDK opens. Browser pages are checked through the intent the
 * game started: its action, its category and the URL with the query parameters the SDK appended.
 * The report page opens only once the game info is saved, and its hash is recomputed here from the
 * same inputs. The terms and provision pages appear in a WebView inside an alert dialog, found by
 * walking that dialog's view tree.
 */
package com.zallavio.ISGameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zallavio.ISGameSDK.example.ExampleGame;
import com.zallavio.ISGameSDK.example.SdkHost;

import java.math.BigInteger;
import java.security.MessageDigest;

import jp.co.obraria.appli.android.als.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** S7 web pages: browser pages with the parameters the SDK builds, the report page's gate and hash, ISWebView pages. */
@RunWith(RobolectricTestRunner.class)
public class SdkPagesTest {
	@After
	public void tearDown() {
		SdkHost.reset();
	}

	@Test
	public void activityAndNewsPagesOpenTheBrowser_emptyUrlFallsBackToTheGamePage() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		game.sdk.openActivityPage("https://event.example/spring");
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.hasCategory(Intent.CATEGORY_BROWSABLE));
		// The SDK appends locale, client id, page type and the global flag to the URL it was
		// given.
		assertEquals("https://event.example/spring?locale=zh_TW&client_id=stubclient&type=activity&global=1",
				page.getDataString());

		game.sdk.openNewsPage("");
		// An empty URL falls back to the redirect page, with the type set to news.
		assertEquals("https://iservice.gamesdk.example/api-SdkRedirect.html?locale=zh_TW&client_id=stubclient&type=news&global=1",
				shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void reportPageNeedsTheGameInfoAndHashesItsInputs() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		game.sdk.openReportPage("", "lost items");
		// Without a game uid no page opens, and the log text lists each missing field on its own
		// line.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals("No game_uid \nNo nickname \nNo area_id \nNo area_name \nNo server_id \nNo server_name \n",
				game.sdk.getSDKLogUserInfoText());

		game.sdk.saveISGame_UID("100001");
		game.sdk.saveGame_UID("g42");
		game.sdk.saveGame_Nickname("Hero & Co");
		game.sdk.saveGame_AreaID("a1");
		game.sdk.saveGame_AreaName("Asia");
		game.sdk.saveGame_ServerID("s7");
		game.sdk.saveGame_ServerName("Seven");
		// The "#" and "&" in these values must be encoded or they would cut the query short;
		// getQueryParameter decodes them back.
		game.sdk.openReportPage("", "lost #3 items");
		Uri page = shadowOf(game).getNextStartedActivity().getData();
		// Compares only the part before the query string.
		assertEquals("https://iservice.gamesdk.example/faq.html", page.toString().substring(0, page.toString().indexOf('?')));
		// The report page uses its own client id, not ISGame_ClientID.
		assertEquals("stubreport", page.getQueryParameter("client_id"));
		assertEquals("g42", page.getQueryParameter("game_uid"));
		assertEquals("Hero & Co", page.getQueryParameter("nickname"));
		assertEquals("lost #3 items", page.getQueryParameter("note"));
		// The hash is the MD5 of client id, ISGame uid, game uid and ts, in that order; signum 1
		// keeps the number positive, and %032x restores any leading zeros as lowercase hex.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
				.digest(("stubreport" + "100001" + "g42" + page.getQueryParameter("ts")).getBytes("UTF-8"))));
		assertEquals(md5, page.getQueryParameter("hash"));
	}

	@Test
	public void termsLinkAndProvisionPageShowISWebView() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		SdkHost.open(ISGameLaunchActivity.class);
		// Waits until the login dialog is showing before tapping its terms link.
		GameHost.idleUntil(() -> Constants.mDialogLogin != null && Constants.mDialogLogin.isShowing());
		// The button id is looked up by name, because this test has no R class imported.
		Constants.mDialogLogin.findViewById(game.getResources().getIdentifier("Btn_Terms", "id", game.getPackageName()))
				.performClick();
		assertEquals("https://oauth.gamesdk.example/privacy/license/sdk.html", shownPage());

		// The provision page opens in a new alert dialog, which becomes the latest one.
		game.sdk.customerProvisionPage();
		assertEquals("https://oauth.gamesdk.example/privacy/index/sdk.html", shownPage());
	}

	/** The URL that the WebView in the newest alert dialog loaded. */
	private static String shownPage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The page must still be on screen, not only loaded.
		assertTrue(dialog.isShowing());
		return shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
	}

	/**
	 * Depth-first search that returns the first WebView in child order, or null when the subtree
	 * has none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
