/** Stand-in for the in-app billing helper's Inventory (stubs/): the purchases owned when it was queried. */
package com.zallavio.ISGameSDK.IABUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchaseMap;

    Inventory(Map<String, Purchase> owned) {
        mPurchaseMap = new LinkedHashMap<String, Purchase>(owned);
    }

    /** The purchase of the sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }
}
