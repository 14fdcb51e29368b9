/*
 * Runs one Google Play in-app billing step inside a short-lived Activity. The step is chosen by
 * the "action" intent extra. onCreate starts the IabHelper setup, which runs asynchronously. On
 * success it registers for purchase-update broadcasts and queries the inventory. The inventory
 * callback then dispatches to buy, consume, recoup ("get") or price listing ("get_price"). Results
 * are handed to the ISBilling singleton, the Constants.cal_ISGameCallback callbacks and
 * HttpControler.paymentCheck. State is shared through static Constants fields and the static
 * MyInventory. The product ID, recoup type and receipt are written encrypted to app-private files.
 * Each finishing path, and onStop, calls finish(), so one launch performs one action.
 */
package com.zallavio.ISGameSDK;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.adjust.sdk.Adjust;
import com.zallavio.ISGameSDK.IABUtil.IabHelper;
import com.zallavio.ISGameSDK.IABUtil.IabResult;
import com.zallavio.ISGameSDK.IABUtil.Inventory;
import com.zallavio.ISGameSDK.IABUtil.Purchase;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ISBillingActivity extends Activity implements
		IabBroadcastReceiver.IabBroadcastListener {
	private static final String TAG = "ISBillingActivity";
	/**
	 * Set once from the intent in onCreate and read only after the inventory query. If the extra
	 * is absent it is null, no branch matches, and only "Action Error" is logged.
	 */
	private String BillingAction = "";// 運作流程控制參數
	/**
	 * Static, so it outlives this instance: each successful inventory query replaces it, and
	 * ConsumeProduct and GetReceiptAndRecoup read whatever the last query stored.
	 */
	private static Inventory MyInventory = null;// 存取購買商品Inventory資料
	protected IabHelper mHelper;
	protected IabBroadcastReceiver mBroadcastReceiver;

	/**
	 * Built fresh by GetPriceArray and appended to by each AddPriceArray call.
	 */
	private String priceList;

	/**
	 * Nothing billing-related happens synchronously here. The action runs only after both async
	 * steps, setup and then the inventory query, have succeeded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ISLog.i(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// getIntent for BillingAction 取得購買流程控制參數
		BillingAction = getIntent().getStringExtra("action");
		ISLog.i(TAG, "Creating IAB helper.");
		ISLog.i(TAG, "GoogleConsoleKey = " + Constants.GoogleIAB_ConsoleKey);

		mHelper = new IabHelper(this, Constants.GoogleIAB_ConsoleKey);
		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true); // =true show log
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes
		ISLog.i(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				ISLog.i(TAG, "Setup finished.");
				// A failed setup is only logged: no receiver is registered, no query runs and no
				// callback reaches the game.
				if (!result.isSuccess()) {
					ISLog.i(TAG, "startSetup ERROR");
				} else if (mHelper != null) {
					// Register for broadcast messages about updated purchases
					// after IabHelper is set up, before querying the inventory.
					mBroadcastReceiver = new IabBroadcastReceiver(
							ISBillingActivity.this);
					// Registered only after setup succeeds, so receivedBroadcast can assume
					// mHelper is set up when it queries again.
					IntentFilter broadcastFilter = new IntentFilter(
							"com.android.vending.billing.PURCHASES_UPDATED");
					registerReceiver(mBroadcastReceiver,
							broadcastFilter);

					// IAB is fully set up. Now, let's get an inventory
					// of stuff we own.
					ISLog.i(TAG,
							"Setup successful. Querying inventory.");
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						ISLog.ex(TAG, "queryInventory ERROR");
					}
				}
			}
		});
	}

	/**
	 * The receiver may already be unregistered, so the exception is caught and only logged.
	 * Nulling the field keeps a second onStop from trying again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		ISLog.i(TAG, "onStop");
		// very important:
		if (mBroadcastReceiver != null) {
			ISLog.i(TAG, "mBroadcastReceiver unregister");
			try {
				unregisterReceiver(mBroadcastReceiver);
				ISLog.i(TAG, "unregisterReceiver Success");
			} catch (Exception e) {
				ISLog.i(TAG, "ISBilling is Close. So not Close again " + e);
			}
			mBroadcastReceiver = null;
		}
		// Ends the activity whenever it stops, so a backgrounded billing screen is never resumed.
		finish();
	}

	/**
	 * Purchase results return through this Activity. Without passing them to handleActivityResult,
	 * mPurchaseFinishedListener would never fire for a flow launched with RC_REQUEST.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ISLog.i(TAG, "onActivityResult");
		ISLog.i(TAG, "requestCode = " + requestCode + " resultCode = "
				+ resultCode + " data = " + data);
		if (mHelper == null)
			return;
		// Pass on the IABUtil result to this defined lib
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			ISLog.i(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Re-runs the whole query-then-dispatch path, so BillingAction is executed again with the
	 * fresh inventory. A query already in progress makes this call a logged no-op.
	 */
	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has
		// changed
		ISLog.i(TAG,
				"Received broadcast notification. Querying inventory.");
		try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			ISLog.i(TAG, "Error");
		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// The mHelper check drops results that arrive after the helper was released.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			ISLog.i(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper != null) {
				// Is it a failure?
				if (result.isFailure()) {
					ISLog.i(TAG, "Query ERROR");
				} else {
					MyInventory = inventory;
					ISLog.i(TAG, "Query inventory was successful.");
					ISLog.i(TAG, "BillingAction = " + BillingAction);
					// String compares are written constant-first so a null BillingAction falls
					// through safely to the error log.
					if ("buy".equals(BillingAction)) {
						BuyProduct();
					} else if ("consume".equals(BillingAction)) {
						ConsumeProduct();
					} else if ("get".equals(BillingAction)) {
						GetReceiptAndRecoup();
					} else if ("get_price".equals(BillingAction)) {
						GetPriceArray();
					} else
						ISLog.i(TAG, "Action Error");
				}
			}
		}
	};

	// Buy
	public void BuyProduct() {
		ISLog.i(TAG, "Buy");
		ISLog.i(TAG, "ProductID = " + Constants.Product_ID);
		String payload = Constants.GoogleIAB_PayUserToken;
		ISLog.i(TAG, "Payload  = " + payload);
		// The product ID and recoup type are saved before the purchase flow starts, so they are on
		// disk even if the app dies mid-purchase.
		StartSaveProductID();// Save Product_ID && RecoupType
		try {
			// The developer payload is Constants.GoogleIAB_PayUserToken. GetReceiptAndRecoup later
			// reads it back from the owned purchase to restore the token.
			mHelper.launchPurchaseFlow(ISBillingActivity.this, Constants.Product_ID, RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			ISLog.ex(TAG, "launchPurchaseFlow :" + e);
		}

	}

	// Purchase result
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Branch order matters. The "Unable to buy item" text check runs before the mHelper and
		// isFailure checks. So that message always yields PurchaseError, whatever the response
		// code.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			ISLog.i(TAG, "mPurchaseFinishedListener");
			ISLog.i(TAG, "Result = " + result);
			ISLog.i(TAG, "Response  = " + result.getResponse());
			ISLog.i(TAG, "RECEIPT = " + purchase);
			// These two run on every outcome, failures included, so Product_Price and the saved
			// product files are refreshed before any branch is taken.
			GetPrice();// Get Product price;
			StartSaveProductID();// Save Product_ID && RecoupType
			/* Not this contry */
			if (-1 != result.toString().indexOf("Unable to buy item")) {
				ISLog.i(TAG, "Can't Buy");
				ISBilling.getInstance().PurchaseError(result.toString());
				finish();
			}
			/* Helper not initialized */
			else if (mHelper == null) {
				ISLog.i(TAG, "No Initial");
				ISBilling.getInstance().PurchaseError("購買功能未初始化");
				finish();
			} else if (result.isFailure()) {
				ISLog.i(TAG, "isFailure");
				// With response 7 on a plain buy, the game gets the error callback. From any other
				// action it sets Recoup_Receipt and starts ISBilling's recoup path instead.
				if (result.getResponse() == 7) {
					if ("buy".equals(BillingAction)) {
						Constants.cal_ISGameCallback
								.GoogleIAB_BuyProductErrorCallback(result
										.getMessage());
						finish();
					} else {
						Constants.Recoup_Receipt = true;
						ISBilling.getInstance().StartRecoup();
						finish();
					}
				}
				// User cancel
				else {
					// With -1005 the flag is cleared first, and PurchaseError is still reported
					// afterwards. Every other failure code goes straight to PurchaseError.
					if (result.getResponse() == -1005) {
						ISLog.i(TAG, "User Cancel");
						ISBilling.getInstance().OnlyClearFlag();
					}
					ISBilling.getInstance().PurchaseError(result.toString());
					finish();
				}
			}
			/* Just Get Receipt */
			else {
				// 收據轉成統一格式
				try {
					// Keeps only the text after the marker. For example,
					// "PurchaseInfo(type:inapp):{json}" becomes "{json}". The marker is 25
					// characters, so a missing marker gives indexOf -1 and a start index of 24.
					Constants.GoogleIAB_Receipt = purchase
							.toString()
							.substring(
									purchase.toString().indexOf(
											"PurchaseInfo(type:inapp):")
											+ "PurchaseInfo(type:inapp):"
													.length(),
									purchase.toString().length());
					ISLog.i(TAG, "SDK Receipt = " + Constants.GoogleIAB_Receipt);
				} catch (Exception e) {
					ISLog.ex(TAG,
							"Get Receipt = " + result);
				}
				// Just For Test -> check Have productlist data
				if (Constants.GoogleIABTest_HaveProductList && !Constants.Recoup_Receipt) {
					ISLog.i(TAG, "Test_Recoup_Receipt_Have_Product_List_Buyed");
					finish();// Not Callback and close; Just for test saving
								// Product_list_Data
				} else {
					StartSaveReceipt();// Save Receipt
					// Just For Test -> check Have Receipt Data
					if (Constants.GoogleIABTest_HaveAllData && !Constants.Recoup_Receipt) {
						ISLog.i(TAG, "Test_Recoup_Receipt_Have_All_Data");
						finish();// Not Callback and close; just for test saving
									// data
					} else {
						// The receipt sent here is the copy StartSaveReceipt read back from disk.
						HttpControler.getInstance().paymentCheck(
								Constants.GoogleIAB_Receipt);
						finish();
						ISLog.i(TAG, "mPurchaseFinishedListener Done");
					}
				}
			}
		}
	};

	// Consume
	public void ConsumeProduct() {
		ISLog.i(TAG, "ConsumeProduct");
		ISLog.i(TAG, "ProductID = " + Constants.Product_ID);// Check My
																// Productid
		try {
			// finish() only schedules the end of the Activity, so consumeAsync below still runs
			// and its listener still fires.
			finish();
			mHelper.consumeAsync(
					MyInventory.getPurchase(Constants.Product_ID),
					mConsumeFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			ISLog.i(TAG, "Error consuming gas. Another async operation in progress.");
		}
	}

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			ISLog.i(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper != null) {
				if (result.isSuccess()) {
					ISLog.i(TAG,
							"Consumption successful. Provisioning.");
					// In test-consume mode the success callback fires once, and then the flag is
					// reset. Normal mode hands off to ISBilling.CheckClearFlag instead.
					if (Constants.GoogleIABTest_ProductConsume) {
						Constants.cal_ISGameCallback
								.GoogleIAB_BuyProductSuccessCallback("Consume Success : "
										+ Constants.Product_ID);
						Constants.GoogleIABTest_ProductConsume = false;// Just For
																		// Test
					} else {
						ISBilling.getInstance().CheckClearFlag();
					}
				} else {
					ISLog.i(TAG, "Error while consuming: "
							+ result);
					ISBilling.getInstance().PurchaseError();
				}
				ISLog.i(TAG, "End consumption flow.");
				finish();
			}
		}
	};

	// Just Get Receipt
	public void OnlyGetReceipt() {
		// Only logs the whole purchase list; nothing is stored or sent.
		ISLog.i(TAG, "OnlyGetReceipt");
		try {
			String Receipt = MyInventory.getAllPurchases().toString();
			ISLog.i(TAG, "Receipt = " + Receipt);
		} catch (Exception e) {
			ISLog.ex(TAG, "No this Receipt" + e);
		}
	}

	// Get Recoup Receipt
	public void GetReceiptAndRecoup() {
		ISLog.i(TAG, "GetReceiptAndRecoup");
		// ProductID
		ISLog.i(TAG, "ProductID = " + Constants.Product_ID);
		// Stays "" if the product is not owned or the lookup throws, so CheckValue decides between
		// recouping and clearing.
		String Receipt = "";
		try {
			Receipt = MyInventory.getPurchase(Constants.Product_ID).toString();
		} catch (Exception e) {
			ISLog.ex(TAG, "No this Receipt" + e);
		}
		if (CheckValue.checkValue(Receipt)) {
			ISLog.i(TAG, "Get Receipt");
			// Uses the same marker trimming as the purchase listener, so both paths send
			// paymentCheck the same receipt format.
			Receipt = Receipt
					.substring(Receipt.indexOf("PurchaseInfo(type:inapp):")
							+ "PurchaseInfo(type:inapp):".length(),
							Receipt.length());
			ISLog.i(TAG, "Receipt = " + Receipt);
			// Recoup Purchase Payload
			Constants.GoogleIAB_PayUserToken = MyInventory.getPurchase(
					Constants.Product_ID).getDeveloperPayload();// Get Recoup
																		// Payload
			HttpControler.getInstance().paymentCheck(Receipt);
			finish();
		} else {
			ISLog.i(TAG, "User_No_Buy Start Clear Flag");
			// With no owned purchase there is nothing to recoup. The flag is cleared, and the game
			// still gets a success callback.
			ISBilling.getInstance().OnlyClearFlag();// Not This recoup_receipt
			Constants.cal_ISGameCallback.GoogleIAB_RecoupSuccessCallback("無須補單");
			finish();
		}
	}

	/**
	 * Writes the receipt to internal storage, then reads it back through Constants.UnityActivity.
	 * Both contexts share this app's private files, so the same file is read. The read replaces
	 * Constants.GoogleIAB_Receipt with the round-tripped value.
	 */
	private void StartSaveReceipt() {
		ISLog.i(TAG, "StartSaveReceipt");
		// Write Receipt
		ISLog.i(TAG, "Start Write Receipt");
		try {
			FileOutputStream fos = openFileOutput("Payment_Data_Receipt", MODE_PRIVATE);
			fos.write(Encryption.Encrypt(Constants.GoogleIAB_Receipt.getBytes(),
					"SDK12345"));
			fos.close();
		} catch (Exception e) {
			ISLog.ex(TAG, "Write Receipt : " + e);
		}

		// Read Receipt
		ISLog.i(TAG, "Start Read Receipt");
		try {
			FileInputStream fis = Constants.UnityActivity.openFileInput("Payment_Data_Receipt");
			// The buffer is sized from available(), and the file is read with a single read()
			// call.
			byte[] fis_byte = new byte[fis.available()];
			fis.read(fis_byte);
			Constants.GoogleIAB_Receipt = new String(Encryption.Decrypt(
					fis_byte, "SDK12345"));
			ISLog.i(TAG, "Receipt = " + Constants.GoogleIAB_Receipt);
			fis.close();
		} catch (Exception e) {
			ISLog.ex(TAG, "Read Receipt : " + e);
		}
	}

	/**
	 * Saves and reads back three files in turn: product ID, then recoup type. Each step has its
	 * own try, so one failure doesn't skip the others. Only the writes persist anything; the reads
	 * just log.
	 */
	private void StartSaveProductID() {
		ISLog.i(TAG, "StartSaveProductID");
		// Write ProductID
		ISLog.i(TAG, "Start Write ProductID");
		try {
			FileOutputStream fos = Constants.UnityActivity.openFileOutput(
					"Payment_Data_Product_ID", MODE_PRIVATE);
			fos.write(Encryption.Encrypt(Constants.Product_ID.getBytes(),
					"SDK12345"));
			fos.close();
		} catch (Exception e) {
			ISLog.ex(TAG, "Write Product_ID : " + e);
		}

		// Read ProductID
		ISLog.i(TAG, "Start Read ProductID");
		try {
			FileInputStream fis = Constants.UnityActivity
					.openFileInput("Payment_Data_Product_ID");
			byte[] fis_byte = new byte[fis.available()];
			fis.read(fis_byte);
			String fis_string = new String(Encryption.Decrypt(fis_byte,
					"SDK12345"));
			ISLog.i(TAG, "Product_ID = " + fis_string);
			fis.close();
		} catch (Exception e) {
			ISLog.ex(TAG, "Read ProductID : " + e);
		}

		// Write RecoupType
		ISLog.i(TAG, "Start Write Product RecoupType");
		try {
			FileOutputStream fos = Constants.UnityActivity.openFileOutput(
					"Payment_Data_Product_RecoupType", Activity.MODE_PRIVATE);
			fos.write(Encryption.Encrypt(
					Constants.Product_RecoupType.getBytes(),
					"SDK12345"));
			fos.close();
		} catch (Exception e) {
			ISLog.ex(TAG, "Write Product_RecoupType : " + e);
		}

		// Read RecoupType
		ISLog.i(TAG, "Start Read Product RecoupType");
		try {
			FileInputStream fis = Constants.UnityActivity
					.openFileInput("Payment_Data_Product_RecoupType");
			byte[] fis_byte = new byte[fis.available()];
			fis.read(fis_byte);
			String fis_string = new String(Encryption.Decrypt(fis_byte,
					"SDK12345"));
			ISLog.i(TAG, "Product RecoupType = " + fis_string);
			fis.close();
		} catch (Exception e) {
			ISLog.ex(TAG, "Read ProductType : " + e);
		}
	}

	/**
	 * Passed to launchPurchaseFlow, so the helper can recognise its own result in
	 * onActivityResult.
	 */
	protected static final int RC_REQUEST = 10001; // 購買Activity回傳碼

	// Set Price to Constant
	protected void GetPrice() {
		// Queries one SKU through the raw billing service at API version 3. It stores type, price
		// and currency in Constants for the current Product_ID.
		ISLog.i(TAG, "GetPrice");

		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(Constants.Product_ID);

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		Bundle skuDetails = new Bundle();
		try {
			skuDetails = IabHelper.mService.getSkuDetails(3, getPackageName(),
					"inapp", querySkus);
		} catch (Exception e) {
			ISLog.ex(TAG, "getSkuDetails : " + e);
		}

		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {

			ArrayList<String> responseList = skuDetails
					.getStringArrayList("DETAILS_LIST");
			// Reset first, so if parsing fails the price is left at 0 rather than an earlier
			// product's value.
			Constants.Product_Price = 0.0F;

			try {
				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					String Product_sku = object.getString("productId");
					Constants.Product_Type = object.getString("type");
					// Strips only "$" before parsing. For example, "$0.99" becomes 0.99f, but a
					// price with other currency text throws and ends the loop.
					Constants.Product_Price = Float.parseFloat(object
							.getString("price").replace("$", ""));
					Constants.Product_Currency = object
							.getString("price_currency_code");
					ISLog.i(TAG, "Product_sku = " + Product_sku);
					ISLog.i(TAG, "Product_Type = "
							+ Constants.Product_Type);
					ISLog.i(TAG, "Product_Price = "
							+ Constants.Product_Price);
				}

			} catch (Exception e) {
				ISLog.ex(TAG, "getPrice : " + e);
			}

		}

	}

	/**
	 * Runs after finish(), which doesn't stop this method. It collects product IDs from
	 * Product_List_JSON, queries both "inapp" and "subs" with the same list, and sends the merged
	 * priceList to the game.
	 */
	protected void GetPriceArray() {
		ISLog.i(TAG, "GetPriceArray");
		finish();
		// query all the products in the product list
		ArrayList skuList = new ArrayList();
		// The loop bound comes from Product_List, while the IDs are read from Product_List_JSON at
		// the same index. An index that fails is logged and skipped.
		for (int i = 0; i < Constants.Product_List.size(); i++) {
			try {
				ISLog.i(
						TAG,
						"Product List"
								+ i
								+ " = "
								+ Constants.Product_List_JSON.getJSONObject(i)
										.get("productId"));
				skuList.add(Constants.Product_List_JSON
						.getJSONObject(i).get("productId"));
			} catch (Exception e) {
				ISLog.ex(TAG, "Get Product ID");
			}
		}

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		// Cleared before both queries, so the callback gets only this call's results.
		priceList = "";

		// GET INAPP
		Bundle skuDetails = new Bundle();
		try {
			skuDetails = IabHelper.mService.getSkuDetails(3, getPackageName(),
					"inapp", querySkus);
		} catch (Exception e) {
			ISLog.ex(TAG, "getSkuDetails inapp : " + e);
		}
		AddPriceArray(skuDetails);

		// GET SUBS
		try {
			skuDetails = IabHelper.mService.getSkuDetails(3, getPackageName(),
					"subs", querySkus);
		} catch (Exception e) {
			ISLog.ex(TAG, "getSkuDetails subs : " + e);
		}
		AddPriceArray(skuDetails);

		// Unity Callback
		Constants.cal_ISGameCallback.GoogleIAB_GetPriceListCallback(priceList);

	}

	/**
	 * Appends three comma-separated fields per product to the flat priceList. For example, two
	 * products give "a,0.99,USD,b,1.99,USD". The comma is added only when priceList is not empty,
	 * so there is no leading comma.
	 */
	protected void AddPriceArray(Bundle skuDetails) {
		ISLog.i(TAG, "AddPriceArray");
		int response = skuDetails.getInt("RESPONSE_CODE");
		if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {

			ArrayList<String> responseList = skuDetails
					.getStringArrayList("DETAILS_LIST");

			try {
				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					String Product_sku = object.getString("productId");
					String Product_Type = object.getString("type");
					Float Product_Price = Float.parseFloat(object.getString(
							"price").replace("$", ""));
					String Product_Currency = object
							.getString("price_currency_code");
					ISLog.i(TAG, "Product_sku = " + Product_sku);
					ISLog.i(TAG, "Product_Type = " + Product_Type);
					ISLog.i(TAG, "Product_Price = " + Product_Price);
					ISLog.i(TAG, "Product_Currency = "
							+ Product_Currency);
					String OneData = Product_sku + "," + Product_Price + ","
							+ Product_Currency;
					if (!"".equals(priceList))
						priceList = priceList + ",";
					priceList = priceList + OneData;
				}

			} catch (Exception e) {
				ISLog.ex(TAG, "getPrice : " + e);
			}
			ISLog.i(TAG, "PriceList = " + priceList);
		}
	}

	/**
	 * Adjust's session tracking needs onResume and onPause paired with the activity lifecycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}
}
