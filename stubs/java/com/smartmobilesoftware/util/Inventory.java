/* Stand-in for the in-app billing helper's Inventory (stubs/): the sku details and owned purchases a query found, by sku. */
package com.smartmobilesoftware.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	public void erasePurchase(String sku) {
		purchaseMap.remove(sku);
	}

	public void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}
}
