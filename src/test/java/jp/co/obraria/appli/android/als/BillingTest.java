/*
 * Drives AppActivity's purchase entries against IabHelper, with payment switched on or off by
 * setPaidForTests. startShop starts the game, registers three product ids and idles the main
 * looper so the set-up has run. The tests then read the results from log tags, the purchase
 * inventory and the last native call. The @After method turns payment off again because the flag
 * is static.
 */
package jp.co.obraria.appli.android.als;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.smartmobilesoftware.util.IabHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@After
	public void unpaid() {
		IabHelper.setPaidForTests(false);
	}

	static AppActivity startShop() {
		AppActivity game = GameHost.startGame();
		AppActivity.initIab("point_120,point_300");
		AppActivity.addItemID("point_1290");
		// Runs the queued set-up before any test calls buyPoint.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Returns an empty string when the tag has nothing, so a startsWith check on it simply
		// fails.
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void unpaidPurchaseFailsAndMenuButtonsComeBack() {
		AppActivity game = startShop();
		game.showGlobalMenu(1280, 720);
		// The buttons are disabled first, so that their coming back after the failed purchase can
		// be seen.
		game.changeEnableOfAllButtons(false);
		shadowOf(Looper.getMainLooper()).idle();
		View shop = game.getWindow().getDecorView().findViewWithTag(1002);
		assertFalse(shop.isEnabled());

		AppActivity.buyPoint("point_120", "pay-unpaid");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastLog(GooglePlay.TAG).startsWith("Error purchasing"));
		assertTrue(shop.isEnabled());
	}

	@Test
	public void paidPurchaseIsConsumedTrackedAndReported() throws Exception {
		startShop();
		IabHelper.setPaidForTests(true);
		AppActivity.buyPoint("point_1290", "pay-paid");
		shadowOf(Looper.getMainLooper()).idle();

		// A consumed purchase is no longer in the inventory.
		assertNull(AppActivity.mHelper.queryInventory(false, null).getPurchase("point_1290"));
		assertTrue(lastLog("AppsFlyerStandIn").startsWith("trackEvent af_purchase {af_currency=TWD, af_revenue=1290.0}"));
		// Group 1 captures the order id, which is then passed to removePurchaseInfoFromDB.
		Matcher call = Pattern.compile("onPurchaseFinished\\(\"pay-paid\", \".+\", \"(GPA\\.STANDIN-\\d+-point_1290)\", "
				+ "\".*productId\":\"point_1290\".*\", \"token\\.GPA\\..+\", \"point_1290\", 0\\)").matcher(lastLog(GameHost.NATIVE_TAG));
		assertTrue(lastLog(GameHost.NATIVE_TAG), call.matches());
		AppActivity.removePurchaseInfoFromDB(call.group(1), "point_1290");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nullOrEmptyTokenStartsNothing() {
		startShop();
		IabHelper.setPaidForTests(true);
		int logged = ShadowLog.getLogsForTag(GooglePlay.TAG).size();
		AppActivity.buyPoint("point_120", "");
		AppActivity.buyPoint("point_120", null);
		shadowOf(Looper.getMainLooper()).idle();
		// Neither an empty nor a null token adds a GooglePlay log line.
		assertEquals(logged, ShadowLog.getLogsForTag(GooglePlay.TAG).size());
	}
}
