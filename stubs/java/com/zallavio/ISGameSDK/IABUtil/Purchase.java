/**
 * Stand-in for the in-app billing helper's Purchase (stubs/): the purchase JSON is made from the package, sku and payload;
 * order id and token are hashes of those and the purchase time.
 */
package com.zallavio.ISGameSDK.IABUtil;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Builds the purchase JSON once, purchaseState 0; a null payload becomes empty, the token is 64
 * hex characters of SHA-256, and the order id is "GPA." plus its first 20.
 */
public class Purchase {
    private final String mItemType;
    private final String mDeveloperPayload;
    private final String mOriginalJson;

    Purchase(String itemType, String sku, String developerPayload, String packageName) {
        mItemType = itemType;
        mDeveloperPayload = developerPayload == null ? "" : developerPayload;
        long time = System.currentTimeMillis();
        String hash = sha256(packageName + "|" + sku + "|" + mDeveloperPayload + "|" + time);
        try {
            mOriginalJson = new JSONObject()
                    .put("orderId", "GPA." + hash.substring(0, 20))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", time)
                    .put("purchaseState", 0)
                    .put("developerPayload", mDeveloperPayload)
                    .put("purchaseToken", hash)
                    .toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
