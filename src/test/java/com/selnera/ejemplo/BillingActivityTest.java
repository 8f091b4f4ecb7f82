package com.selnera.ejemplo;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selnera.ejemplo.BillingUtils.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.himanshusoni.quantityview.QuantityView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    private BillingActivity activity;

    @Before
    public void setUp() {
        // With no SKU marked bought, every purchase here answers unpaid.
        IabHelper.setBoughtSkus();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class);
        activity = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        // Runs what setup posted to the main looper before any test taps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the quantity's minus (0) or plus (2) button. */
    private void tap(int button, int times) {
        QuantityView quantity = (QuantityView) activity.findViewById(R.id.quantityBill);
        for (int i = 0; i < times; i++)
            quantity.getChildAt(button).performClick();
    }

    private void send() {
        activity.findViewById(R.id.button_send_billing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void amountSkipsFourAndATipRunsThePurchaseWhichEndsUnpaid() {
        TextView amount = (TextView) activity.findViewById(R.id.text_bill_ammount);
        // Four plus taps show €5, and one minus then shows €3 with quantity 3, so the amount never
        // takes the value 4.
        tap(2, 4);
        assertEquals("\u20ac5", amount.getText().toString());
        tap(0, 1);
        assertEquals("\u20ac3", amount.getText().toString());
        assertEquals(3, ((QuantityView) activity.findViewById(R.id.quantityBill)).getQuantity());

        // A non-zero amount starts a purchase. Because it ends unpaid, there is no thanks toast
        // and the screen stays open.
        send();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sendingNothingThanksAndCloses() {
        // Sending the starting amount thanks the user and closes the screen.
        send();
        assertEquals(activity.getString(R.string.billing_thanks), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateRowHandsTheStorePageToTheSystem() {
        activity.findViewById(R.id.pref_rate_2).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}
