/*
 * Resizes the first child, the header, by following vertical finger drags. onInterceptTouchEvent
 * takes over a drag once it passes the touch slop and the header can still move that way.
 * onTouchEvent then adds each move's distance to the header height, clamps it to the limits read
 * on the first layout, and reports changes to the listener. Until that first layout stores a
 * maximum, nothing is intercepted.
 */
package net.veltalio.watch.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a header that collapses while the user drags up and
 * expands while the user drags down with the content scrolled to its top. The header keeps its
 * inflated height as maximum and its minimum height (a third of the maximum when none is set) as
 * minimum.
 */
public class StickyLayout extends LinearLayout {

    public interface OnHeaderHeightChangedListener {
        void onHeaderHeightChanged(int scrollY, int minHeight, int maxHeight);
    }

    /**
     * Distance in pixels a finger must travel before a drag counts, taken from the system's scaled
     * touch slop.
     */
    private final int touchSlop;
    private OnHeaderHeightChangedListener listener;
    private int minHeight;
    /**
     * Stays 0 until the first layout with a child; the touch handlers use 0 as the not-ready flag.
     */
    private int maxHeight;
    private float downY;
    private float lastY;

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnHeaderHeightChangedListener(OnHeaderHeightChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The limits are read only once; e.g. a header measured at 300 px with no minimum height
        // gets a maximum of 300 and a minimum of 100.
        if (maxHeight == 0 && getChildCount() > 0) {
            View header = getChildAt(0);
            maxHeight = header.getMeasuredHeight();
            minHeight = header.getMinimumHeight() > 0 ? header.getMinimumHeight() : maxHeight / 3;
        }
    }

    private int headerHeight() {
        return getChildAt(0).getHeight();
    }

    private boolean contentAtTop() {
        // With no second child, the content counts as being at its top.
        return getChildCount() < 2 || !getChildAt(1).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (maxHeight == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the down point, so e.g. with a 16 px slop, a 20 px upward
                // drag on a 300 px header that is above its 100 px minimum is taken over.
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    // Resetting lastY here makes onTouchEvent's deltas start from this point, so
                    // the header does not jump by the slop distance.
                    lastY = ev.getY();
                    if (dy < 0 && headerHeight() > minHeight) {
                        return true;
                    }
                    if (dy > 0 && headerHeight() < maxHeight && contentAtTop()) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Claims the gesture only once the limits are known, so that later moves reach
                // this method.
                return maxHeight != 0;
            case MotionEvent.ACTION_MOVE:
                // E.g. a 250 px header and a move from y 400 to 380 asks for 230 px.
                setHeaderHeight(headerHeight() + (int) (ev.getY() - lastY));
                lastY = ev.getY();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        height = Math.max(minHeight, Math.min(maxHeight, height));
        View header = getChildAt(0);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // At a limit the clamped value stays equal, so there is no relayout and no callback. The
        // listener gets the new height as its scrollY argument.
        if (lp.height != height) {
            lp.height = height;
            header.setLayoutParams(lp);
            if (listener != null) {
                listener.onHeaderHeightChanged(height, minHeight, maxHeight);
            }
        }
    }
}
