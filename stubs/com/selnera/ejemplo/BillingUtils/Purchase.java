// Stand-in for Google's in-app billing helper Purchase: a bought SKU and its order id.
package com.selnera.ejemplo.BillingUtils;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return "order." + mSku;
    }
}
