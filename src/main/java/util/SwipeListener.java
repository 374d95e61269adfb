/*
 * Feeds every touch on a view to a GestureDetector and classifies its flings, calling the
 * subclass's next or previous method. A fling counts only if it is long, fast and at least twice
 * as wide as it is tall.
 */
package util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns horizontal flings on a view into next (leftwards) and previous (rightwards). Mostly
 * vertical flings and short ones are ignored, and the touch is never consumed, so the view still
 * scrolls.
 */
public abstract class SwipeListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeListener(Context context) {
        // Four times the touch slop, in pixels; with a slop of 24 px a fling must travel 96 px
        // sideways.
        final float minDistance = 4 * ViewConfiguration.get(context).getScaledTouchSlop();
        final float minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // The detector may report a fling without its down event; such a fling is ignored.
                if (down == null) {
                    return false;
                }
                float dx = up.getX() - down.getX();
                float dy = up.getY() - down.getY();
                // For example, dx -150 and dy 60 passes the shape test (150 >= 120) and calls
                // onSwipeNext, while dy 80 fails it.
                if (Math.abs(dx) < minDistance || Math.abs(dx) < 2 * Math.abs(dy) || Math.abs(velocityX) < minVelocity) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeNext();
                } else {
                    onSwipePrevious();
                }
                return true;
            }
        });
    }

    public abstract void onSwipeNext();

    public abstract void onSwipePrevious();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning false leaves the event to the view's own handling even after a swipe fired.
        return false;
    }
}
