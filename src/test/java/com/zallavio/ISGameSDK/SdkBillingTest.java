/*
 * Robolectric tests drive in-app billing the way the example game does. Each test calls the SDK,
 * then opens ISBillingActivity with a step name ("get_price", "buy", "get" or "consume") to run
 * that part of the store flow, and reads the text the game's callback received.
 * IabHelper.setPaidForTests decides whether a buy ends paid or cancelled. The receipt file in the
 * game's files directory carries a paid purchase from buying to consuming.
 */
package com.zallavio.ISGameSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallavio.ISGameSDK.IABUtil.IabHelper;
import com.zallavio.ISGameSDK.example.ExampleGame;
import com.zallavio.ISGameSDK.example.SdkHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S8 billing: product list and prices, purchase (unpaid, and paid in tests), payment check, consume, recoup. */
@RunWith(RobolectricTestRunner.class)
public class SdkBillingTest {
	@After
	public void tearDown() {
		SdkHost.reset();
	}

	@Test
	public void productListFromTheServerAndPricesFromTheStore() throws Exception {
		SdkHost.startGame(null);
		// The product list has already arrived during start-up, before any billing screen is
		// opened.
		assertEquals("point_100,point_500,monthly_pass", SdkHost.callback("GoogleIAB_GetProductListCallback"));
		SdkHost.open(ISBillingActivity.class, "get_price");
		// Prices keep the product list's order, and each product adds its id, price and currency.
		assertEquals("point_100,1.0,USD,point_500,5.0,USD,monthly_pass,0.0,USD",
				SdkHost.callback("GoogleIAB_GetPriceListCallback"));
	}

	@Test
	public void buyEndsInErrorForAnUnknownIdAndForTheUnpaidPurchaseFlow() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		// An id missing from the product list fails at the call itself, before any billing screen
		// is opened.
		game.sdk.GoogleIAB_BuyProduct("gem_999", "order-1");
		assertEquals("ProductID 錯誤", SdkHost.callback("GoogleIAB_BuyProductErrorCallback"));

		game.sdk.saveGame_UID("g42");
		game.sdk.GoogleIAB_BuyProduct("point_100", "order-2");
		// Without the paid switch, the buy step ends as a user cancel with response -1005.
		SdkHost.open(ISBillingActivity.class, "buy");
		assertEquals("IabResult: User canceled. (response: -1005)", SdkHost.callback("GoogleIAB_BuyProductErrorCallback"));
		assertFalse(ExampleGame.RESULTS.toString().contains("Success"));
	}

	@Test
	public void paidPurchaseIsSavedEncryptedCheckedConsumedAndReported() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		// Turned on before buying, so the buy step ends with a paid purchase.
		IabHelper.setPaidForTests(true);
		game.sdk.saveGame_UID("g43");
		game.sdk.GoogleIAB_BuyProduct("point_500", "order-3");
		SdkHost.open(ISBillingActivity.class, "buy");
		byte[] saved = Files.readAllBytes(new File(game.getFilesDir(), "Payment_Data_Receipt").toPath());
		JSONObject receipt = new JSONObject(new String(Encryption.Decrypt(saved, "SDK12345"), "UTF-8"));
		assertEquals("point_500", receipt.getString("productId"));
		// ISO-8859-1 maps every byte to one char, so any bytes decode, and a plainly stored id
		// would show up here.
		assertFalse(new String(saved, "ISO-8859-1").contains("point_500"));

		SdkHost.open(ISBillingActivity.class, "consume");
		assertEquals("200:credited", SdkHost.callback("GoogleIAB_BuyProductSuccessCallback"));
		assertTrue(SdkHost.logs("StubBilling").toString().contains("consume PurchaseInfo(type:inapp):{\"orderId\":\""
				+ receipt.getString("orderId")));
		// Consuming the purchase leaves the receipt file empty.
		assertEquals(0, new File(game.getFilesDir(), "Payment_Data_Receipt").length());
		// the automatic Purchase event, with the store's price
		assertTrue(SdkHost.logs("AppsFlyerStandIn").contains("trackEvent purchase {af_content_id=point_500, "
				+ "af_content_type=inapp, af_currency=USD, af_revenue=5} currency=TWD customerUserId=__g43"));
		assertTrue(SdkHost.logs("StubGA").toString().contains("&ea=point_500, &ec=purchase, &el=USD, &ev=5,"));
		assertTrue(SdkHost.logs("StubAdjust").contains("trackEvent token=paym01 revenue=5.0 USD orderId= app=stubadjustapp"));
	}

	@Test
	public void recoupFindsNothingPendingOrChecksThePendingReceipt() throws Exception {
		ExampleGame game = SdkHost.startGame(null);
		game.sdk.GoogleIAB_Recoup();
		assertEquals("無需補單", SdkHost.callback("GoogleIAB_RecoupSuccessCallback"));

		// a paid purchase that stops after saving (the SDK's own test switch), and a restart that loses the statics
		IabHelper.setPaidForTests(true);
		// Set before the buy so the purchase stops once the receipt is saved, and cleared right
		// after so the recoup below runs its full flow.
		Constants.GoogleIABTest_HaveAllData = true;
		game.sdk.saveGame_UID("g44");
		game.sdk.GoogleIAB_BuyProduct("point_100", "order-4");
		SdkHost.open(ISBillingActivity.class, "buy");
		Constants.GoogleIABTest_HaveAllData = false;
		// Drops the SDK's in-memory purchase data, so recoup has only the saved receipt to go on.
		ISBilling.getInstance().ClearStaticData();

		game.sdk.GoogleIAB_Recoup();
		// Recoup needs the get step to find the pending purchase and then the consume step to
		// credit it.
		SdkHost.open(ISBillingActivity.class, "get");
		SdkHost.open(ISBillingActivity.class, "consume");
		assertEquals("200:credited", SdkHost.callback("GoogleIAB_RecoupSuccessCallback"));
		// Once the purchase is credited, a second recoup finds nothing pending.
		game.sdk.GoogleIAB_Recoup();
		assertEquals("無需補單", SdkHost.callback("GoogleIAB_RecoupSuccessCallback"));
	}
}
