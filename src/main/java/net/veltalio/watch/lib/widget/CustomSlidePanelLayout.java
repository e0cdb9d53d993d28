/*
 * Sliding pane layout that can be locked, handles drags only when the touch starts near the left
 * edge, and darkens the content as the pane opens. Its panel listener stores the slide offset and
 * posts resume and pause events on EventBus when the pane opens or closes. drawChild and onDraw
 * read that offset to paint a black overlay and to switch the status bar icon flag.
 * onInterceptTouchEvent records where each touch went down, and onTouchEvent refuses new touches
 * while slideable is false.
 */
package net.veltalio.watch.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

import net.veltalio.watch.lib.event.OnApplicationPauseCtrlEvent;
import net.veltalio.watch.lib.event.OnApplicationResumeCtrlEvent;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;

public class CustomSlidePanelLayout extends SlidingPaneLayout {
    private static final String TAG = "CustomSlidePanelLayout";
    /**
     * Every constructor ends up in the three-argument one, which switches this on.
     */
    protected boolean dimEnabled = false;
    /**
     * Updated by onPanelSlide, from 0 when closed to 1 when fully open.
     */
    protected float slideOffset;
    /**
     * drawChild adds the overlay only after drawing this child; while it is null, only onDraw
     * dims.
     */
    protected View contentView;
    /**
     * Set to 20 dp in the two-argument constructor, which the one-argument constructor also goes
     * through.
     */
    private float touchSlop;
    private boolean slideable;
    private float lastTouchX;
    private float lastTouchY;

    public CustomSlidePanelLayout(Context context) {
        this(context, null);
    }

    public CustomSlidePanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
        slideable = true;
        touchSlop = CommonUtils.dpToPx(context, 20.0F);
    }

    public CustomSlidePanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        slideable = true;
        slideable = true;
        dimEnabled = true;

        // Below API 11 no listener is set, so no events are posted and slideOffset is never
        // updated.
        if (Build.VERSION.SDK_INT >= 11) {
            setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelOpened(View panel) {
                    EventBus.post(new OnApplicationResumeCtrlEvent());
                }

                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    CustomSlidePanelLayout.this.slideOffset = slideOffset;
                }

                @Override
                public void onPanelClosed(View panel) {
                    EventBus.post(new OnApplicationPauseCtrlEvent());
                }
            });
            // A fade colour of 0 turns off the library's own fade, so the only darkening is
            // drawDim.
            setSliderFadeColor(0);
        }
    }

    private void drawDim(Canvas canvas) {
        // Alpha falls as the pane opens: offset 0 gives 255, 0.25 gives (int) 191.25 = 191, and 1
        // gives a fully transparent overlay.
        int dim = (int) (255 * (1 - slideOffset));
        canvas.drawColor(Color.argb(dim, 0, 0, 0));
        // The threshold sits at 0.7, e.g. an offset of 0.5 asks for light icons and 0.8 for dark
        // ones.
        if (slideOffset < 0.7f) {
            setDarkStatusBarIcon(false);
        } else {
            setDarkStatusBarIcon(true);
        }
    }

    // Toggles the Meizu-specific dark status bar icon flag via reflection
    private boolean setDarkStatusBarIcon(boolean darkIcon) {
        Window window = getActivityWindow();
        if (window == null) return false;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            // Both fields are looked up by name; where they do not exist getField throws, the
            // method returns false, and the window is left untouched.
            Field darkFlag = WindowManager.LayoutParams.class.getField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            int bit = darkFlag.getInt(null);
            Field meizuFlags = WindowManager.LayoutParams.class.getField("meizuFlags");
            int value = meizuFlags.getInt(layoutParams);
            // Returns early when the bit already matches, so the setAttributes call below is
            // skipped on the many frames where nothing changes.
            if (darkIcon == ((value & bit) != 0))
                return true;
            if (darkIcon) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(layoutParams, value);
        } catch (Exception e) {
            return false;
        }
        window.setAttributes(layoutParams);
        return true;
    }

    private Window getActivityWindow() {
        Context context = getContext();
        // Only a context that is itself an Activity yields a window; any other context, including
        // a wrapper, gives null and the flag is left alone.
        if (context != null && context instanceof Activity) {
            return ((Activity) context).getWindow();
        }
        return null;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The overlay is drawn after the child so it sits on top of it.
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (dimEnabled && child == contentView) {
            drawDim(canvas);
        }
        return result;
    }

    @Override
    public boolean isSlideable() {
        return slideable;
    }

    public void slidePane() {
        // While locked, the request to open is ignored.
        if (slideable) {
            openPane();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dimEnabled)
            drawDim(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float lastTouchX = ev.getX();
                float lastTouchY = ev.getY();
                this.lastTouchX = lastTouchX;
                this.lastTouchY = lastTouchY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Compares the down position, not the current one: with touchSlop at 40 px, a
                // touch that went down at x = 100 is never intercepted, so the child keeps the
                // gesture.
                if (this.lastTouchX > touchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // Returning false on the down means the rest of that gesture is not delivered here while
        // the pane is locked.
        if (action == MotionEvent.ACTION_DOWN && !slideable) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }
}
