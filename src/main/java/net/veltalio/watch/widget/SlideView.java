package net.veltalio.watch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Horizontal list row that can be swiped left to uncover its last child. ListViewCompat hands it
 * the touches of the row pressed last.
 */
public class SlideView extends LinearLayout {

    private float lastX;
    private float lastY;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false while the row is being swiped sideways, so the list does not scroll then.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        int holderWidth = getChildCount() > 1 ? getChildAt(getChildCount() - 1).getWidth() : 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - lastX;
                float deltaY = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    int scrollX = (int) Math.max(0, Math.min(holderWidth, getScrollX() - deltaX));
                    scrollTo(scrollX, 0);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollTo(getScrollX() > holderWidth / 2 ? holderWidth : 0, 0);
                break;
        }
        return true;
    }
}
