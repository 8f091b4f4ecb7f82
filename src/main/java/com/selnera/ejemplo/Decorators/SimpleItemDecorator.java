package com.selnera.ejemplo.Decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line under each row of a vertical list; with space, the rows also get a gap of
 * 8dp above the line.
 */
public class SimpleItemDecorator extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mLine;
    private final int mSpace;

    public SimpleItemDecorator(Context context) {
        this(context, false);
    }

    public SimpleItemDecorator(Context context, boolean space) {
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setColor(0x33000000);
        // The line is at least one pixel thick. Density 0.75 gives 1 px and density 3 gives 3 px.
        mLine = Math.max(1, Math.round(density));
        mSpace = space ? Math.round(8 * density) : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset reserves room for the gap and the line, so the line is not drawn over
        // the next row.
        outRect.set(0, 0, 0, mSpace + mLine);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line sits below the gap.
            int top = child.getBottom() + mSpace;
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mLine, mPaint);
        }
    }
}
