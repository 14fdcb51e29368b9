/**
 * Stand-in for the in-app billing helper (IabHelper) that ISBillingActivity drives (stubs/). It answers UNPAID: a purchase
 * ends as cancelled (-1005) and nothing is owned. Only test code may call setPaidForTests(true); then a purchase returns a
 * Purchase made from the sku and payload, the item is owned until consumed. Listeners are called at once, on the caller's thread.
 */
package com.zallavio.ISGameSDK.IABUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    private static final String TAG = "StubBilling";

    private static boolean sPaid = false;
    /** Owned purchases by sku, for the whole process, as the store keeps them for the account. */
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    /** Product details service, set by startSetup. */
    public static SkuDetailsService mService;

    /** Tests only: true lets purchases go through as paid. Main code never calls this. */
    public static void setPaidForTests(boolean paid) {
        sPaid = paid;
    }

    private final Context mContext;
    private final String mSignatureBase64;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        Log.d(TAG, "debug logging " + enable);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        mService = new SkuDetailsService();
        Log.i(TAG, "setup, key " + (mSignatureBase64 == null ? 0 : mSignatureBase64.length()) + " chars");
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(sOwned));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        if (!sPaid) {
            Log.i(TAG, "purchase " + sku + ": unpaid");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return;
        }
        Purchase purchase = new Purchase("inapp", sku, extraData, mContext.getPackageName());
        sOwned.put(sku, purchase);
        Log.i(TAG, "purchase " + purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    /** No store activity is started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (purchase != null && sOwned.values().remove(purchase)) {
            Log.i(TAG, "consume " + purchase);
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume"));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    /**
     * Product details: each "inapp" sku gets a USD price read from the digits in its id as cents ("gem_499" costs
     * $4.99, no digits $0.00); "subs" has no products.
     */
    public static class SkuDetailsService {
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws Exception {
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if ("inapp".equals(type) && skus != null) {
                for (String sku : skus) {
                    String digits = sku.replaceAll("\\D", "");
                    long cents = digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 9 ? digits.substring(0, 9) : digits);
                    details.add(new JSONObject()
                            .put("productId", sku)
                            .put("type", type)
                            .put("price", String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100))
                            .put("price_currency_code", "USD")
                            .toString());
                }
            }
            Bundle out = new Bundle();
            out.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            out.putStringArrayList("DETAILS_LIST", details);
            return out;
        }
    }
}
