package com.selnera.ejemplo.SwipeHelper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a tap (onClick) and a fling to the left (onSwipeLeft) on the view it is set on.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * In pixels of leftward movement.
     */
    private static final int SWIPE_DISTANCE = 100;
    /**
     * In pixels per second.
     */
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is needed, or the detector sees none of the rest of the
                // gesture and neither tap nor fling is told.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 is null when the gesture started on another view.
                if (e1 == null)
                    return false;
                float diffX = e2.getX() - e1.getX();
                // E.g. moving from x 300 to x 150 gives diffX -150: over 100, and a left swipe if
                // it moved under 150 px vertically, fast enough.
                if (-diffX > SWIPE_DISTANCE && -diffX > Math.abs(e2.getY() - e1.getY()) && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    onSwipeLeft();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns whether the detector used the event; false leaves it to the view.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Override these; both do nothing here.
     */
    public void onSwipeLeft() {
    }

    public void onClick() {
    }
}
