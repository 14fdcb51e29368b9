/* Stand-in for the in-app billing helper's IabHelper (stubs/): answers unpaid (purchase flows end user-cancelled, nothing is owned) unless a test sets it paid. */
package com.smartmobilesoftware.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase flow's result comes back, posted on the main thread, to the launching activity's
 * onActivityResult, which hands it to handleActivityResult. A sku's price is its trailing number
 * (else 30 to 300 from its hash) as "NT$1,290.00".
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static boolean paid = false;

	/**
	 * Tests only: true makes purchase flows end paid, with a Purchase built from the sku; false
	 * (the default) unpaid. Main code never calls this.
	 */
	public static void setPaidForTests(boolean paidForTests) {
		paid = paidForTests;
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private int requestCode = 0;
	private OnIabPurchaseFinishedListener purchaseListener = null;
	private int orders = 0;
	private boolean disposed = false;

	public IabHelper(Context context) {
		this.context = context;
	}

	/** The owned purchases and, when asked, the details of their skus and of moreSkus. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		if (disposed) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "IabHelper was disposed of");
		}
		Inventory inventory = new Inventory();
		for (Purchase purchase : owned.values()) {
			inventory.addPurchase(purchase);
		}
		if (querySkuDetails) {
			Set<String> skus = new LinkedHashSet<String>(owned.keySet());
			if (moreSkus != null) {
				skus.addAll(moreSkus);
			}
			for (String sku : skus) {
				inventory.addSkuDetails(new SkuDetails(sku, price(sku)));
			}
		}
		return inventory;
	}

	public void launchPurchaseFlow(final Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener) {
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		final Intent data = new Intent();
		final int resultCode;
		if (paid) {
			String orderId = "GPA.STANDIN-" + (++orders) + "-" + sku;
			String json;
			try {
				json = new JSONObject().put("orderId", orderId).put("packageName", context.getPackageName())
						.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", "").put("purchaseToken", "token." + orderId).toString();
				data.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(
						MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP));
			} catch (JSONException | NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			data.putExtra("INAPP_PURCHASE_DATA", json);
			resultCode = Activity.RESULT_OK;
		} else {
			data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
			resultCode = Activity.RESULT_CANCELED;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(act, requestCode, resultCode, data);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** True only for the pending purchase flow's own request code; that flow then ends. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != this.requestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode != Activity.RESULT_OK || json == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		Purchase purchase;
		try {
			purchase = new Purchase(json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		owned.put(purchase.getSku(), purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	/** Later on the main thread: the owned purchase is removed, else "Item not owned". */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean wasOwned = purchase != null && owned.remove(purchase.getSku()) != null;
				listener.onConsumeFinished(purchase, wasOwned
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	public void dispose() {
		disposed = true;
		purchaseListener = null;
	}

	private static String price(String sku) {
		Matcher m = Pattern.compile("(\\d+)$").matcher(sku);
		long amount = m.find() ? Long.parseLong(m.group(1)) : 30L * (1 + Math.floorMod(sku.hashCode(), 10));
		return String.format(Locale.US, "NT$%,.2f", (double) amount);
	}
}
