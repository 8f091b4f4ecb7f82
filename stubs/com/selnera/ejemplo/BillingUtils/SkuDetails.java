// Stand-in for Google's in-app billing helper SkuDetails: a product's store price. The
// stand-in's inventory holds none.
package com.selnera.ejemplo.BillingUtils;

public class SkuDetails {
    private String mPrice;

    public String getPrice() {
        return mPrice;
    }
}
