/* Stand-in for the in-app billing helper's SkuDetails (stubs/): a product's sku and its price text. */
package com.smartmobilesoftware.util;

public class SkuDetails {

	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
