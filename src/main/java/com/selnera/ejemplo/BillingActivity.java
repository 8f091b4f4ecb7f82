package com.selnera.ejemplo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnera.ejemplo.BillingUtils.IabHelper;
import com.selnera.ejemplo.BillingUtils.IabResult;
import com.selnera.ejemplo.BillingUtils.Inventory;
import com.selnera.ejemplo.BillingUtils.Purchase;
import com.selnera.ejemplo.Utils.SpyUtils;

import me.himanshusoni.quantityview.QuantityView;

/**
 * Lets the user leave a tip through in-app billing, or open the store page to rate the app.
 */
public class BillingActivity extends AppCompatActivity {

    private static final String TAG = "com.selnera.louvre";
    static final String TESTING_SKU = "android.test.purchased";
    static final String TIP_1EUR = "tip_1eur";
    static final String TIP_2EUR = "tip_2eur";
    static final String TIP_3EUR = "tip_3eur";
    static final String TIP_5EUR = "tip_5eur";

    Button mSendButton;
    RatingBar mBillingBar;
    RatingBar mRatingBar;
    TextView mBillingAmmount;
    IabHelper mHelper;
    private QuantityView quantityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        setUpInAppBilling();
        initToolbar();

        quantityView = (QuantityView) findViewById(R.id.quantityBill);
        mBillingAmmount = (TextView) findViewById(R.id.text_bill_ammount);

        LinearLayout pref_rate = (LinearLayout) findViewById(R.id.pref_rate_2);

        pref_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName;

                // The "paris" build opens the store page of a different package from its own.
                if (getString(R.string.appName).equals("paris")) {
                    appPackageName = "com.selnera.app";
                } else
                    appPackageName = getApplicationContext().getPackageName();


                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        quantityView.setOnQuantityChangeListener(new QuantityView.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically) {
                // Quantity 4 is skipped because there is no 4-euro tip product. Stepping up from 3
                // lands on 5, and stepping down from 5 lands on 3.
                if (oldQuantity == 3 && newQuantity == 4) {
                        quantityView.setQuantity(5);
                        mBillingAmmount.setText("€5");

                } else if (oldQuantity == 5 && newQuantity == 4)
                {
                        quantityView.setQuantity(3);
                        mBillingAmmount.setText("€3");
                } else {
                    mBillingAmmount.setText("€"+newQuantity);
                }
            }

            @Override
            public void onLimitReached() {

            }
        });

        mSendButton = (Button) findViewById(R.id.button_send_billing);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int actualRating = quantityView.getQuantity();

                SpyUtils.saveActionSpy(getApplicationContext(),"Rating "+actualRating,"");

                // Quantity 0 only thanks the user and closes, with no purchase. Values with no
                // branch do nothing.
                if (actualRating == 0) {
                    // Thanks for the rating toast
                        Toast.makeText(BillingActivity.this, getResources().getString(R.string.billing_thanks), Toast.LENGTH_SHORT).show();
                        finish();
                } else if (actualRating == 1) {
                    sendClick(TIP_1EUR);
                } else if (actualRating == 2) {
                    sendClick(TIP_2EUR);
                } else if (actualRating == 3) {
                    sendClick(TIP_3EUR);
                } else if (actualRating == 5) {
                    sendClick(TIP_5EUR);
                }
            }
        });

    }

    private void initToolbar() {
        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle(R.string.billing);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // Enable upper (back) button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    public void onDestroy() {
        super.onDestroy();
        // Disposing releases the billing service binding. The null then marks the helper as gone.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new
            IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                    // The result is checked first because a failed flow may supply no purchase,
                    // and purchase.getSku() would then throw. On failure the screen stays open.
                    if(result.isFailure()) {
                        //Do nothing;
                    }
                    else if (purchase.getSku().equals(TESTING_SKU)) {

                        Toast.makeText(BillingActivity.this,
                                getResources().getString(R.string.billing_thanks), Toast.LENGTH_SHORT).show();

                        finish();

                    } else if (purchase.getSku().equals(TIP_1EUR)) {

                        Toast.makeText(BillingActivity.this,
                                getResources().getString(R.string.billing_thanks), Toast.LENGTH_SHORT).show();

                        finish();

                    } else if (purchase.getSku().equals(TIP_2EUR)) {

                        Toast.makeText(BillingActivity.this,
                                getResources().getString(R.string.billing_thanks), Toast.LENGTH_SHORT).show();

                        finish();
                    } else if (purchase.getSku().equals(TIP_3EUR)) {

                        Toast.makeText(BillingActivity.this,
                                getResources().getString(R.string.billing_thanks), Toast.LENGTH_SHORT).show();

                        finish();
                    } else if (purchase.getSku().equals(TIP_5EUR)) {

                        Toast.makeText(BillingActivity.this,
                                getResources().getString(R.string.billing_thanks), Toast.LENGTH_SHORT).show();

                        finish();

                    }
                }
            };
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
            } else {
                //TEST
                mHelper.consumeAsync(inventory.getPurchase(TESTING_SKU),
                        mConsumeFinishedListener);
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {

            } else {

            }
        }
    };

    private void setUpInAppBilling() {
        // The public key for the billing helper comes from a string resource, so each build can
        // supply its own.
        String base64EncodedPublicKey = getString(R.string.arg_bill);

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.
                OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "In-app Billing setup failed: " +
                            result);
                } else {
                    Log.d(TAG, "In-app Billing is set up OK");
                }
            }
        });

    }

    private void sendClick(String TIP) {
        // Request code 10001 must match the one the helper checks in handleActivityResult, or the
        // purchase result is never delivered to the listener.
        mHelper.launchPurchaseFlow(this,
                TIP, 10001, mPurchaseFinishedListener, "mypurchasetoken");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The helper gets the result first. Only results it does not claim go to the default
        // handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean ret;
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back key, so it is logged the same way.
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SpyUtils.saveActionSpy(getApplicationContext(),"Go back","");
    }
}
