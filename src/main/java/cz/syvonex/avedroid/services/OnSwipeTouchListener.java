/*
 * Feeds every touch to a GestureDetector and calls onSwipeRight, which subclasses override, when a
 * fling moves to the right.
 */
package cz.syvonex.avedroid.services;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a swipe to the right; taps and scrolling still reach the view.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can report a fling without its starting down event; then nothing is
                // detected.
                if (e1 == null) return false;

                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A right swipe needs more than 100 px of rightward travel, more horizontal than
                // vertical movement and over 100 px/s of horizontal speed: dx 150 and dy 40 at 300
                // px/s counts, dx 150 with dy 200 does not.
                if (dx > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(dy) && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    onSwipeRight();
                    return true;
                }
                return false;
            }
        });
    }

    public void onSwipeRight() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false lets the view's own click and scroll handling receive the event as well.
        return false;
    }
}
