// Stand-in for Google's in-app billing helper Inventory: the SKUs owned. It holds a purchase for
// each SKU a test marked bought and no SKU details.
package com.selnera.ejemplo.BillingUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    Inventory(Iterable<String> boughtSkus) {
        for (String sku : boughtSkus)
            mPurchases.put(sku, new Purchase(sku));
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
