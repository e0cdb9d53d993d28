/*
 * A vertical wheel picker that draws a list of strings around a centred selected entry, with text
 * size and opacity largest in the middle and smaller further away. Dragging changes scrollOffset;
 * once it passes half a row, the list itself is rotated by one entry and the offset is pulled back
 * by one row, so selectedIndex stays in the middle slot and the wheel wraps without end. On
 * release, a Timer posts to scrollHandler every 10 ms, which eases the offset back to zero and
 * then reports the centred string to the listener.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
    /**
     * Receives the centred string after a drag settles; it is not called when a release lands with
     * the offset already at zero.
     */
    public static interface OnSelectListener {
        void onSelect(String text);
    }

    private List<String> items;
    private OnSelectListener onSelectListener;
    /**
     * Index of the centred entry. setData and setSelected keep it at items.size() / 2, and
     * dragging rotates the list around it rather than moving it.
     */
    private int selectedIndex;
    private Timer timer;
    private Paint paint;

    /**
     * These are starting values only; onMeasure replaces them with a quarter and an eighth of the
     * view height.
     */
    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private int textColor = 0x333333;

    private float lastY;
    /**
     * Drag distance in pixels from the resting position, positive when the content has moved down;
     * onTouchMove keeps it within about half a row.
     */
    private float scrollOffset = 0;
    private int viewWidth;
    private int viewHeight;
    private boolean measured = false;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    /**
     * Returns 1 - (offset/calcHeight)^2, clamped at 0, so text is largest at the centre and
     * smallest once a full calcHeight away. With viewHeight 400, calcHeight is 100: offset 30
     * gives 0.91 and offset 140 gives 0.
     */
    private float calcScale(float calcHeight, float scrollOffset) {
        float y = (float) (1.0 - Math.pow((scrollOffset / calcHeight), 2));
        return y < 0 ? 0 : y;
    }

    private void notifySelected() {
        if (onSelectListener != null) {
            onSelectListener.onSelect(items.get(selectedIndex));
        }
    }

    private void drawItems(Canvas canvas) {
        float calcCount = viewHeight / 4.0f;

        float scale = calcScale(calcCount, scrollOffset);
        // Size and alpha move linearly between their minimum and maximum by scale; for a height of
        // 400 the sizes run from 50 to 100, so a scale of 0.91 gives 95.5.
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Subtracting the midpoint of the font's top and bottom puts the vertical centre of the
        // text on y instead of its baseline.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, paint);

        // Rows are drawn outward from the centre and stop at the list ends; the wrapping comes
        // from rotating the list, not from taking indexes modulo the size.
        int distance = 1;
        while ((selectedIndex - distance) >= 0) {
            drawItem(canvas, distance, -1);
            distance++;
        }

        distance = 1;
        while ((selectedIndex + distance) < items.size()) {
            drawItem(canvas, distance, 1);
            distance++;
        }
    }

    /**
     * Draws the entry that is distance rows above (multiplyRatio -1) or below (+1) the centre.
     * newOffset is used for scaling, and y works out to centre + multiplyRatio*distance*itemHeight
     * + scrollOffset, so every row moves with the drag.
     */
    private void drawItem(Canvas canvas, int distance, int multiplyRatio) {
        // The row pitch is 2.8 times the minimum text size; onTouchMove uses the same pitch for
        // its wrap threshold.
        float itemHeight = minTextSize * 2.8f;
        float calcCount = viewHeight / 4.0f;

        float newOffset = distance * itemHeight + multiplyRatio * scrollOffset;
        float scale = calcScale(calcCount, newOffset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float y = (float) (viewHeight / 2.0 + multiplyRatio * newOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + multiplyRatio * distance), (float) (viewWidth / 2.0), baseline, paint);
    }

    private void onTouchDown(MotionEvent event) {
        // Touching stops any settle animation so the finger continues from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastY = event.getY();
    }

    private void moveFirstToLast() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    private void onTouchMove(MotionEvent event) {
        scrollOffset += event.getY() - lastY;
        // Past half a row the list rotates and the offset jumps back by one row, so the old
        // neighbour becomes the centre. Example: with a 140 px row, an offset of 75 becomes -65
        // after the last entry moves to the front.
        if (scrollOffset > (minTextSize * 2.8f / 2)) {
            moveLastToFirst();
            scrollOffset -= minTextSize * 2.8f;
        } else if (scrollOffset < (-minTextSize * 2.8f / 2)) {
            moveFirstToLast();
            scrollOffset += minTextSize * 2.8f;
        }

        lastY = event.getY();
        invalidate();
    }

    private void moveLastToFirst() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    private void onTouchUp(MotionEvent event) {
        // A release with no offset needs no animation and fires no callback.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        // Any earlier task is cancelled first so only one 10 ms ticker drives scrollHandler.
        scrollTask = new ScrollTask(scrollHandler);
        timer.schedule(scrollTask, 0, 10);
    }

    private void initPaint() {
        timer = new Timer();
        items = new ArrayList<String>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured && !items.isEmpty()) {
            drawItems(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot schedule again, so a new one is made. onDetachedFromWindow
        // leaves scrollTask set, so a settle cut off by detaching resumes here.
        timer.cancel();
        timer = new Timer();
        if (scrollTask != null) {
            scrollTask = new ScrollTask(scrollHandler);
            timer.schedule(scrollTask, 0, 10);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Max text size is a quarter of the measured height and min is an eighth.
        maxTextSize = viewHeight / 4.0f;
        minTextSize = maxTextSize / 2f;
        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }

        return true;
    }

    /**
     * Stores this list itself; dragging and setSelected reorder it in place, so it must support
     * remove and add. The middle entry becomes the selection.
     */
    public void setData(List<String> items) {
        this.items = items;
        selectedIndex = items.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * Rotates the list until the entry at index sits at items.size()/2. Example: with 5 items and
     * index 4, delta is -2, so the first entry moves to the end twice and selectedIndex ends at 2.
     * The listener is not notified.
     */
    public void setSelected(int index) {
        selectedIndex = index;
        int delta = items.size() / 2 - selectedIndex;
        if (delta < 0) {
            for (int i = 0; i < -delta; i++) {
                moveFirstToLast();
                selectedIndex--;
            }
        } else if (delta > 0) {
            for (int i = 0; i < delta; i++) {
                moveLastToFirst();
                selectedIndex++;
            }
        }
        invalidate();
    }

    /**
     * Selects the first entry equal to selected, and does nothing if none matches.
     */
    public void setSelected(String selected) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selected)) {
                setSelected(i);
                return;
            }
        }
    }

    // Moves the offset back towards zero in 2px steps, then reports the selection
    Handler scrollHandler = new Handler() {
        // Handler() binds to the looper of the thread that builds the view, so the Timer's
        // messages change the offset there. Each tick steps 2 px toward zero, e.g. -7, -5, -3,
        // then under 2 it snaps to 0. The listener fires only on the tick that cancels the task.
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < 2) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 2;
            }
            invalidate();
        }
    };

    private ScrollTask scrollTask;

    /**
     * Only posts an empty message each period; all state changes happen in scrollHandler.
     */
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }
}
