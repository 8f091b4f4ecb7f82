// Stand-in for Google's in-app billing helper IabHelper: a billing stand-in that answers
// unpaid. Setup succeeds; the inventory holds no purchase and no SKU details, and a purchase
// flow ends failed with no purchase, unless a test's own call has marked that SKU bought.
// Answers come on the main thread later, as the billing service's would; none after dispose.
package com.selnera.ejemplo.BillingUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final Set<String> sBoughtSkus = new HashSet<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Only tests call this: the SKUs that count as bought from now on (none: nothing bought).
    public static void setBoughtSkus(String... skus) {
        sBoughtSkus.clear();
        sBoughtSkus.addAll(Arrays.asList(skus));
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // No setup or busy check is made; Google's helper throws IllegalStateException then.
        final Inventory inventory = new Inventory(sBoughtSkus);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final boolean bought = sBoughtSkus.contains(sku);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bought)
                    listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
                else
                    listener.onIabPurchaseFinished(new IabResult(false, "Purchase not completed."), null);
            }
        });
    }

    // The stand-in's purchase flow opens no activity, so no activity result is its.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // The stand-in keeps no operation running, so there is nothing to flag as ended.
    public void flagEndAsync() {
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The SKU stays bought after a consume, unlike Google Play, where it leaves the
                // inventory.
                listener.onConsumeFinished(purchase, new IabResult(purchase != null,
                        purchase != null ? "Successful consume." : "No purchase to consume."));
            }
        });
    }

    public void dispose() {
        // Calls made after this still answer, while Google's helper throws IllegalStateException
        // after dispose.
        mHandler.removeCallbacksAndMessages(null);
    }
}
