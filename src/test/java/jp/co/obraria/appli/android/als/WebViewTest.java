/*
 * Exercises the game's one shared WebView under Robolectric. Each test starts from a page opened
 * with tag 41 in openPage and then drives one area: the native calls keyed by tag, the page
 * client's URL routing and load reports, the Java-to-JavaScript calls, or the JavaScript bridge.
 * Results are read through the WebView shadow (loaded URLs, evaluated scripts, reload counts) and
 * from the native calls GameHost records. Only calls past the index kept in seen are counted. Work
 * the code posts to the main thread is seen only after idle, and fromPage imitates the page
 * calling in from another thread.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.facebook.AccessToken;
import com.facebook.StandIn;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** G4 web view: native→ open/remove/fade/reload/storage by tag, the page client, Java→JS calls and the JS bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WebViewTest {
	private AppActivity activity;
	private WebView web;
	/**
	 * Number of recorded native calls when the test's own calls begin; newCalls returns everything
	 * after it.
	 */
	private int seen;

	@Before
	public void openPage() {
		// currentController is static and outlives a test, so it is cleared before the game opens
		// a new page.
		WebViewController.currentController = null;
		activity = GameHost.startGame();
		// Opens the page under tag 41, the tag the tests pass to the by-tag calls.
		activity.openWebview("https://web.gameserver.example/mypage", 1280, 600, 0, 120, 1280, 720, 41L, false, true, true);
		// Lets the work posted by openWebview run before the WebView is read.
		idle();
		web = WebViewController.getWebView();
		seen = GameHost.nativeCalls().size();
	}

	@Test
	public void openWebviewShowsPageWithCloseBarAndActsByTag() {
		ShadowWebView page = shadowOf(web);
		// The WebView sits in a layout whose second child is the close button.
		ViewGroup bar = (ViewGroup) web.getParent();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(bar.getChildAt(1) instanceof ImageButton);
		assertEquals("https://web.gameserver.example/mypage", page.getLastLoadedUrl());
		// Each load carries the device UUID in the X-CY-IDENTIFY header.
		assertEquals(UtilityAndroid.getUUID(), page.getLastAdditionalHttpHeaders().get("X-CY-IDENTIFY"));
		assertTrue(web.getSettings().getUserAgentString().endsWith("-cyapp-1.0.0"));

		View fade = WebViewController.currentController.m_fadeView;
		activity.showFadeView(41L);
		idle();
		assertEquals(View.VISIBLE, fade.getVisibility());
		// The fade view is shown at 75% opacity.
		assertEquals(0.75f, fade.getAlpha(), 0f);
		activity.hideFadeView(41L);
		idle();
		assertEquals(View.GONE, fade.getVisibility());
		activity.reloadWebView(41L);
		// Tag 99 was never opened, so this reload does nothing and only one reload is counted.
		activity.reloadWebView(99L);
		idle();
		assertEquals(1, page.getReloadInvocations());
		// The key gets the prefix als.<uuid>. and the single quote in the value is escaped with a
		// backslash, so Ann's becomes 'Ann\'s' in the script.
		activity.setLocalStorageItem(41L, "name", "Ann's");
		idle();
		assertEquals("window.localStorage.setItem('als." + UtilityAndroid.getUUID() + ".name', 'Ann\\'s');",
				page.getLastEvaluatedJavascript());
		activity.clearWebStorageData(41L);
		idle();
		assertEquals("window.nativeToJsService.clearWebStorageData();", page.getLastEvaluatedJavascript());

		((ImageButton) bar.getChildAt(1)).performClick();
		idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void secondTagReusesTheOneWebViewAndKeepsItsTagWhenTheFirstIsRemoved() {
		// This call differs from openPage's only in its tenth argument, and the layout then holds
		// the WebView alone, with no close button.
		activity.openWebview("https://web.gameserver.example/gacha", 1280, 600, 0, 120, 1280, 720, 42L, false, false, true);
		idle();
		// Opening a second tag reuses the same WebView and loads the new URL into it, with the
		// same header.
		assertEquals(web, WebViewController.getWebView());
		assertEquals("https://web.gameserver.example/gacha", shadowOf(web).getLastLoadedUrl());
		assertEquals(UtilityAndroid.getUUID(), shadowOf(web).getLastAdditionalHttpHeaders().get("X-CY-IDENTIFY"));
		assertEquals(1, ((ViewGroup) web.getParent()).getChildCount());
		// Removing tag 41 hides the layout and sets the current tag to -1. Tag 42 stays mapped to
		// the WebView, as the reload below shows.
		activity.removeWebView(41L, false);
		idle();
		assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
		assertEquals(Long.valueOf(-1), AppActivity._tagCurrentWebView);
		assertFalse(AppActivity._webViewHashMap.containsKey(41L));
		activity.reloadWebView(42L);
		idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void pageClientRoutesUrlsAndReportsErrors() {
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "application://scene?func=story&id=3"));
		assertFalse(client.shouldOverrideUrlLoading(web, "application://scene?id=3"));
		assertFalse(client.shouldOverrideUrlLoading(web, "https://web.gameserver.example/shop"));
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.other"));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.other", store.getDataString());
		// ERROR_HOST_LOOKUP is -2, the code the native report carries.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://down.example/");
		// null lets the WebView handle the request itself instead of getting a local response.
		assertNull(client.shouldInterceptRequest(web, "https://web.gameserver.example/fonts/absent.otf"));
		// The exact list proves that only the func URL and the error reached native, in that
		// order; the https, market and font cases report nothing.
		assertEquals(calls("shouldStartLoadURL(\"application://scene?func=story&id=3\")",
				"didFailLoadWithError(-2, \"net::ERR_NAME_NOT_RESOLVED\", \"https://down.example/\")"), newCalls());
	}

	@Test
	public void pageFinishEndsInDidFinishLoadOnceTheIdsAgree() {
		WebViewClient client = shadowOf(web).getWebViewClient();
		WebViewController.JSBridge android = (WebViewController.JSBridge) shadowOf(web).getJavascriptInterface("android");
		// Pages on this host get the stored-id check after they finish loading.
		String host = WebViewController.getWebAmebaUrl();
		activity.showFadeView(41L);
		idle();
		// Finishing a page on that host loads a javascript: URL that sends the page's stored uuid
		// and iv, joined by __, back through the android bridge. The fade view stays up meanwhile.
		client.onPageFinished(web, "https://" + host + "/mypage");
		assertEquals("javascript:android.getItem(window.localStorage.getItem('uuid') + '__' + window.localStorage.getItem('iv'));",
				shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, WebViewController.currentController.m_fadeView.getVisibility());

		// A page with nothing stored sends null__null, because JavaScript turns the missing items
		// into the string null.
		android.getItem("null__null");
		idle();
		// The controller answers by loading a script that stores a uuid and an iv, and it reloads
		// once. The regex reads those two values back out of that URL.
		Matcher stored = Pattern.compile("setItem\\('uuid', '([^']*)'\\).*setItem\\('iv', '([^']*)'\\)")
				.matcher(shadowOf(web).getLastLoadedUrl());
		assertTrue(stored.find());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Ids that do not match do not finish the load.
		assertFalse(newCalls().contains("didFinishLoad()"));
		// Sending back exactly the stored pair makes the ids agree: didFinishLoad is reported and
		// no further reload happens.
		android.getItem(stored.group(1) + "__" + stored.group(2));
		assertEquals("didFinishLoad()", newCalls().get(newCalls().size() - 1));
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// A page that finishes on another host hides the fade view.
		client.onPageFinished(web, "https://other.example/help");
		assertEquals(View.GONE, WebViewController.currentController.m_fadeView.getVisibility());
	}

	@Test
	public void javaCallsReachThePageAsJavaScript() {
		// js runs the call, idles and returns the last script the WebView evaluated, so each line
		// checks the exact JavaScript that one call produces.
		assertEquals("window.nativeToJsService.setWebTimer('stamina', 60);", js(() -> WebViewController.setWebTimer("stamina", 60)));
		assertEquals("window.nativeToJsService.cancelWebTimer('stamina');", js(() -> WebViewController.cancelWebTimer("stamina")));
		assertEquals("window.tutorialManager.hub(3);", js(() -> WebViewController.setTutorialId(3)));
		// Tutorial id 9999 releases the tutorial manager instead of moving it to a step.
		assertEquals("window.releaseTutorialManager();", js(() -> WebViewController.setTutorialId(9999)));
		assertEquals("window.voiceManager.onVoicePrepared(5);", js(() -> WebViewController.voicePlayerGetReadyToPlay(5)));
		assertEquals("window.voiceManager.willStartPlaying(5);", js(() -> WebViewController.voicePlayerWillStartPlaying(5)));
		assertEquals("window.voiceManager.didFinishPlaying(5);", js(() -> WebViewController.voicePlayerDidFinishPlaying(5)));
		assertEquals("window.voiceManager.didFailToPrepare(6);", js(() -> WebViewController.voicePlayerDidFailToPrepare(6)));
		assertEquals("window.voiceManager.onAllVoicesDiscarded();", js(WebViewController::onAllVoicesDiscarded));

		View layout = (View) web.getParent();
		// Measured at exactly 400 px more than the visible frame's top plus bottom, the layout
		// reports a 400 px keyboard. At exactly that sum it reports the keyboard hidden.
		assertEquals("window.nativeToJsService.onShowKeyboard(400);",
				js(() -> layout.measure(0, View.MeasureSpec.makeMeasureSpec(400 + visibleTopPlusBottom(), View.MeasureSpec.EXACTLY))));
		assertEquals("window.nativeToJsService.onHideKeyboard();",
				js(() -> layout.measure(0, View.MeasureSpec.makeMeasureSpec(visibleTopPlusBottom(), View.MeasureSpec.EXACTLY))));
	}

	@Test
	public void bridgeReachesNativesOnTheirThreads() throws Exception {
		WebViewController.JSBridge android = (WebViewController.JSBridge) shadowOf(web).getJavascriptInterface("android");
		// Holds the getter results read on the bridge thread, compared after the join.
		String[] got = new String[3];
		// Setters take effect at once on the bridge thread, so each getter returns the value just
		// set.
		fromPage(() -> {
			android.setBgmEnabled("0");
			got[0] = android.getBgmEnabled();
			android.setVoiceVolume(70);
			got[1] = "" + android.getVoiceVolume();
			android.setLocalNotificationSetting("1", "stamina");
			got[2] = android.getLocalNotificationSetting("stamina");
			android.buyPoint("12", "item_a", "https://web.gameserver.example/shop");
			android.changeAllButtonsStatus(0);
		});
		assertEquals("0|70|1", String.join("|", got));
		// Before idling, buyPoint has not reached native, so it runs through the main looper, not
		// on the bridge thread.
		assertFalse(newCalls().contains("buyPointWithUrl(12, \"item_a\", \"https://web.gameserver.example/shop\")"));
		idle();
		// changeAllButtonsStatus(0) arrives as changeInstructionOfAllButtonsEnable(false).
		assertTrue(newCalls().containsAll(calls("buyPointWithUrl(12, \"item_a\", \"https://web.gameserver.example/shop\")",
				"changeInstructionOfAllButtonsEnable(false)")));

		// Starts a fresh window of native calls for the second batch.
		seen = GameHost.nativeCalls().size();
		fromPage(() -> {
			android.openInBrowser("https://help.example/");
			android.setSeEnabled("1");
			android.setVoiceSetting("1");
			android.setVibrationSetting("0");
			android.changeVoiceVolume(1);
			android.changeBgmVolume(2);
			android.changeSeVolume(3);
			android.playBGMById(4);
			android.playSEById(5);
			android.stopBgm();
			android.fadeOutBgm();
			android.stopSe();
			long voice = android.prepareVoiceByVoiceCodeAndURL("v001", "https://voice.example/v001.mp3");
			android.playVoice(voice);
			android.stopVoice(voice);
			android.releaseVoice(voice);
			android.stopAllVoice();
			android.clearVoiceCache();
			android.setAdvertisementEvent(1);
			android.isExistStorySaveData();
			android.startLoadURL("application://scene?func=top");
			android.requestToSetBirthday();
			android.playOpeningMovie();
			android.deleteChapterData(2);
			android.hideGlobalMenu();
			android.appearGlobalMenu();
			android.changeEachButtonsStatus("3");
			android.hideDurningEventIcon();
			android.showDurningEventIcon();
			android.didChangeNickName();
			android.deleteSavedStoryData();
			android.timeoutWebTimer("stamina");
			// hideFadeView makes no native call; it only hides the fade view, which is checked at
			// the end.
			android.hideFadeView();
		});
		idle();
		// Keeps only each call's name, the text before its first parenthesis, so arguments are not
		// compared.
		List<String> names = new ArrayList<String>();
		for (String call : newCalls()) {
			names.add(call.substring(0, call.indexOf('(')));
		}
		// Several bridge methods reach natives with other names, for example playBGMById reaches
		// playBgm, requestToSetBirthday reaches showMinorsInputDialog and deleteChapterData
		// reaches removeChapterData. The names arrive in the same order as the bridge calls.
		assertEquals(java.util.Arrays.asList("openInBrowser", "setSeEnabled", "setVoiceSetting", "setVibrationSetting",
				"changeVoiceVolume", "changeBgmVolume", "changeSeVolume", "playBgm", "playEffect", "stopAllBgm", "fadeOutAllBgm",
				"stopAllEffect", "prepareVoiceByVoiceCodeAndURL", "playVoice", "stopVoice", "releaseVoice", "stopAllVoice",
				"clearVoiceCache", "setAdvertisementEvent", "isExistStorySaveDataToWeb", "shouldStartLoadURL",
				"showMinorsInputDialog", "playOpeningMovie", "removeChapterData", "hideInstructionOfGlobalMenu",
				"showInstructionOfGlobalMenu", "changeInstructionOfSpecifiedButtonsEnable", "hideInstructionOfDurningEventIcon",
				"showInstructionOfDurningEventIcon", "didChangeNickNameToWeb", "deleteSavedStoryData", "timeoutWebTimer"), names);
		assertEquals(View.GONE, WebViewController.currentController.m_fadeView.getVisibility());
	}

	@Test
	public void bridgeCopiesAndLogsEvents() throws Exception {
		WebViewController.JSBridge android = (WebViewController.JSBridge) shadowOf(web).getJavascriptInterface("android");
		fromPage(() -> {
			android.copyClipboard("FRIEND-CODE-7");
			android.tutorialOver();
			android.gacha1();
			android.gacha10();
		});
		idle();
		// copyClipboard puts the text on the system clipboard as its first item.
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("FRIEND-CODE-7", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Each of the three events must appear under both the FirebaseStandIn and the
		// AppsFlyerStandIn log tags, with the ISweety_ prefix added to its name.
		for (String tag : new String[] {"FirebaseStandIn", "AppsFlyerStandIn"}) {
			StringBuilder log = new StringBuilder();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
				log.append(item.msg).append('\n');
			}
			for (String event : new String[] {"ISweety_tutorialOver", "ISweety_gacha1", "ISweety_gacha10"}) {
				assertTrue(tag + " " + event, log.toString().contains(event));
			}
		}
	}

	/** The page's bindAccount on the bridge thread: the warning shows, and a profile without email ends in a message. */
	@Test
	public void bindAccountFromThePageWithAProfileWithoutEmailTellsTheUser() throws Exception {
		WebViewController.JSBridge android = (WebViewController.JSBridge) shadowOf(web).getJavascriptInterface("android");
		// The user is given no email, and the logout leaves no access token, so the bind starts
		// signed out.
		StandIn.reset();
		StandIn.setUser("2003000000000005", "No Mail", null);
		LoginManager.getInstance().logOut();
		// The warning dialog from the bridge-thread call appears only after the main looper idles.
		fromPage(android::bindAccount);
		idle();
		// Accepting the warning goes on to the login, which ends in the connection-error message
		// because the profile has no email.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.idleUntil(() -> "Facebook連線錯誤，請檢查網路狀況後再試。"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The failed bind leaves no access token behind.
		assertNull(AccessToken.getCurrentAccessToken());
	}

	private int visibleTopPlusBottom() {
		// Sums the top and bottom of the visible display frame; the keyboard checks measure the
		// layout against this sum.
		android.graphics.Rect r = new android.graphics.Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		return r.top + r.bottom;
	}

	private String js(Runnable call) {
		call.run();
		idle();
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	/** Runs the calls on a background thread, as the WebView's JavaBridge thread calls the interface. */
	private static void fromPage(Runnable calls) throws Exception {
		// join makes the calls finish before the test reads their effects; work they post to the
		// main thread still needs idle.
		Thread bridge = new Thread(calls, "JavaBridge");
		bridge.start();
		bridge.join();
	}

	private List<String> newCalls() {
		List<String> all = GameHost.nativeCalls();
		// A view of the recorded calls from index seen onward.
		return all.subList(seen, all.size());
	}

	private static List<String> calls(String... calls) {
		return java.util.Arrays.asList(calls);
	}

	private static void idle() {
		// Runs everything queued on the main looper, where the code under test posts its UI work.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
