// Stand-in for the QuantityView widget (me.himanshusoni.quantityview): a row of a minus button,
// the count and a plus button; the count never goes below 0.
package me.himanshusoni.quantityview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuantityView extends LinearLayout {

    public interface OnQuantityChangeListener {
        void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically);

        void onLimitReached();
    }

    private static final int MIN_QUANTITY = 0;
    private final TextView mCount;
    private int mQuantity = MIN_QUANTITY;
    private OnQuantityChangeListener mListener;

    public QuantityView(Context context) {
        this(context, null);
    }

    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mQuantity <= MIN_QUANTITY) {
                    if (mListener != null)
                        mListener.onLimitReached();
                } else {
                    change(mQuantity - 1, false);
                }
            }
        });
        mCount = new TextView(context);
        mCount.setText(String.valueOf(mQuantity));
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                change(mQuantity + 1, false);
            }
        });
        addView(minus);
        addView(mCount);
        addView(plus);
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        change(quantity, true);
    }

    public void setOnQuantityChangeListener(OnQuantityChangeListener listener) {
        mListener = listener;
    }

    private void change(int quantity, boolean programmatically) {
        int old = mQuantity;
        mQuantity = quantity;
        mCount.setText(String.valueOf(quantity));
        if (mListener != null)
            mListener.onQuantityChanged(old, quantity, programmatically);
    }
}
