/*
 * Handles Google Play in-app purchases through the shared AppActivity.mHelper billing helper.
 * initIab records a deduplicated list of item IDs once, and addItemID extends it. buyPoint queries
 * the inventory, launches the purchase flow and, on success, consumes the item, reports the price
 * to AppsFlyer and passes the purchase fields to native onPurchaseFinished.
 */
package jp.co.obraria.appli.android.als;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.smartmobilesoftware.util.IabException;
import com.smartmobilesoftware.util.IabHelper;
import com.smartmobilesoftware.util.IabResult;
import com.smartmobilesoftware.util.Inventory;
import com.smartmobilesoftware.util.Purchase;
import com.smartmobilesoftware.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GooglePlay {

	public static boolean _sInitIab = false;
	public static List<String> _sGooglePlayItemIDs = null;
	
	// Debug tag, for logging 
	protected static final String TAG = "GOO"; 
	
	public static void initIab(final Activity appActivity,  final String itemIDArray)
	{
		if(_sInitIab == false){
			
			// Splits on commas and removes duplicates through a HashSet, so the original order is
			// lost. Example: "a,b,a" keeps two IDs in an unspecified order. Only the first call
			// takes effect.
			List<String> list = Arrays.asList(itemIDArray.split(","));
			HashSet<String> hash = new HashSet<String>();
	        hash.addAll(list);
	        
	        _sGooglePlayItemIDs = new ArrayList<String>();
	        _sGooglePlayItemIDs.addAll(hash);
	        _sInitIab = true;
		}
	}
	
	public static void addItemID(final String itemID)
	{
		// Must follow initIab, since the list is null until then. Repeated IDs are ignored.
		if(!_sGooglePlayItemIDs.contains(itemID)) {
			_sGooglePlayItemIDs.add(itemID);
		}
	}
	
	public static void buyPoint(	final Activity appActivity,
								final String itemId, 
								final String payment_token) throws IabException
	{
		// A null or empty token makes this method return without starting a purchase or calling
		// back.
		if (payment_token != null && !payment_token.equals("")){ 
			
			// query inventory before purchase()
			final Inventory mInventory = AppActivity.mHelper.queryInventory(true, null);
			
			AppActivity.mHelper.launchPurchaseFlow(
					appActivity, 
					itemId, 
					54321, 
					new IabHelper.OnIabPurchaseFinishedListener() {

				@Override
				public void onIabPurchaseFinished(IabResult result,
						Purchase purchase) {
					Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			        // if we were disposed of in the meantime, quit.
			        if (AppActivity.mHelper == null) {
						Log.d(TAG, "The billing helper has been disposed");
						return;
			        }

			        // A failed or cancelled purchase returns here without calling
			        // onPurchaseFinished.
			        if (result.isFailure()) {
						Log.d(TAG, "Error purchasing: " + result);
			            return;
			        }

					Log.d(TAG, "Purchase successful.");
					
					// add pending purchase in inventory
					mInventory.addPurchase(purchase);
					// consume the item on the google server
					
					try {
						String sku = purchase.getSku();
						
						// Consumption is asynchronous, so the inventory re-query below may run
						// before it completes.
						consumeItem(sku);
						
						// refresh the inventory
						Inventory mInventory = AppActivity.mHelper.queryInventory(true, null);
						// get sku details
						SkuDetails details = mInventory.getSkuDetails(sku);
						
						String itemPrice = details.getPrice();
						// The currency is fixed as "TWD" whatever the price string shows.
						// productName keeps the unstripped price text.
						String currency_code = "TWD";
						String productName = itemPrice;
						
						// keep only the numeric part of the price
						itemPrice = itemPrice.replaceAll("[^0-9|.]", "");
						
						Log.d(TAG, "itemPrice = " + itemPrice + ", productName = " + productName + ", currency_code = " + currency_code);
						
						Map<String, Object> eventValue = new HashMap<String, Object>();
						eventValue.put("af_revenue", Double.valueOf(itemPrice));
						eventValue.put("af_currency", currency_code);
						AppsFlyerLib.getInstance().trackEvent(AppActivity._appActivity, "af_purchase", eventValue);
					} catch (IabException e) {
						e.printStackTrace();
					}
					
					// Sends the token stored in AppActivity.mPaymentToken together with the
					// purchase's fields.
					onPurchaseFinished(AppActivity.mPaymentToken, 
							purchase.getSignature(), 
							purchase.getOrderId(), 
							purchase.getOriginalJson(), 
							purchase.getToken(), 
							purchase.getSku(), 
							purchase.getPurchaseState());
				}

			});
		}
	}
	
	private static native void onPurchaseFinished(
			final String payment_token, final String signature, final String orderId, final String originalJson,
			final String purchaseToken, final String sku, final int purchaseState);
	
	public static void removePurchaseInfoFromDB(final String orderId)
	{
		
	}
	
	/**
	 * Fetches a fresh inventory to find the purchase for this SKU. On success, it erases that
	 * purchase from this local inventory copy only.
	 */
	private static void consumeItem(final String sku) throws IabException {
		// refresh inventory
		final Inventory mInventory = AppActivity.mHelper.queryInventory(true, null);
		Purchase mPurchase = mInventory.getPurchase(sku);
		
		AppActivity.mHelper.consumeAsync(mPurchase, new IabHelper.OnConsumeFinishedListener() {

			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

		        if (result.isSuccess()) {
		        	mInventory.erasePurchase(purchase.getSku());
					Log.d(TAG, "Consumption successful. .");		            
		        }
		        else {
		        	Log.d(TAG, "Error while consuming: " + result);
		        }
			}
		});
	}
}
