package util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the touches on a user card into card moves, a swipe direction on release (4 right, 3 left),
 * a reset, or a tap. Used by both card screens.
 */
public class SwipeDetector {

    public interface SwipeListener {
        void onSwipeMove(float distanceX, float distanceY);
        void onSwipeDirection(int direction);
        void resetCard();
        void openDetails();
    }

    private final SwipeListener listener;
    private final float touchSlop;
    private final float swipeThreshold;
    private float startX;
    private float startY;
    private boolean dragging;

    public SwipeDetector(Context context, SwipeListener listener) {
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeThreshold = 100 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns false while a gesture is being followed and true once it has ended. Raw coordinates
     * are used because the card itself moves under the finger.
     */
    public boolean onTouchEvent(MotionEvent event) {
        float distanceX = event.getRawX() - startX;
        float distanceY = event.getRawY() - startY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(distanceX) < touchSlop && Math.abs(distanceY) < touchSlop)
                    return false;
                dragging = true;
                listener.onSwipeMove(distanceX, distanceY);
                return false;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    listener.openDetails();
                } else {
                    if (distanceX > swipeThreshold)
                        listener.onSwipeDirection(4);
                    else if (distanceX < -swipeThreshold)
                        listener.onSwipeDirection(3);
                    listener.resetCard();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                listener.resetCard();
                return true;
        }
        return false;
    }
}
