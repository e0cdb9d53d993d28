/*
 * A segmented selector: the titles split the width into equal cells, a rounded background is drawn
 * first, then a highlight over the selected cell, then each title centred in its cell. A touch
 * down selects the cell under the finger, redraws and notifies the SelectListener, and
 * setCurrentItem does the same from code. setTitleArray must run before the first draw or touch,
 * because drawTexts and selectIndexAt iterate titles without a null check. itemWidth is recomputed
 * in both onSizeChanged and setTitleArray, so titles can be set before or after layout.
 */
package net.veltalio.watch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.util.Logger;

public class SlideChoiceView extends View {
    @SuppressWarnings("unused")
    private static final String TAG = "SlideChoiceView";
    private static final boolean DEBUG = Logger.enabled;

    private TextPaint textPaint;
    private Paint selectedPaint;
    private Paint backgroundPaint;

    private String[] titles;
    private int selectedIndex;
    private int textColor;
    private int selectedTextColor;

    private int width;
    private int height;
    private int itemWidth;

    private SelectListener listener;

    public SlideChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SlideChoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawSelection(canvas);
        drawTexts(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        if (titles != null) {
            // Integer division: width 301 with three titles gives cells of 100 px, and the last
            // pixel lies in no cell.
            itemWidth = width / titles.length;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN changes the selection, and the listener is told even when the same cell
        // is pressed again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selectIndexAt(event.getX(), event.getY());
            invalidate();
            if (listener != null) {
                listener.onItemSelected(selectedIndex);
            }
        }
        // Returning true for every event keeps the rest of the gesture delivered to this view.
        return true;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideChoiceView);
        // Defaults: gray background, green selection, white text in both states and an 18 px text
        // size.
        int backgroundColor = a.getColor(R.styleable.SlideChoiceView_background_color, Color.GRAY);
        int selectColor = a.getColor(R.styleable.SlideChoiceView_selected_color, Color.GREEN);
        textColor = a.getColor(R.styleable.SlideChoiceView_text_color, Color.WHITE);
        selectedTextColor = a.getColor(R.styleable.SlideChoiceView_selected_text_color, Color.WHITE);
        float textSize = a.getDimension(R.styleable.SlideChoiceView_text_size, 18);
        a.recycle();

        float density = getResources().getDisplayMetrics().density;

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // The stroke width is one dp, although both paints use fill style.
        backgroundPaint.setStrokeWidth(density);
        backgroundPaint.setColor(backgroundColor);

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setStrokeWidth(density);
        selectedPaint.setColor(selectColor);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Centre alignment lets drawTexts pass each cell's midpoint as the x coordinate.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
    }

    private void drawBackground(Canvas canvas) {
        // Corner radii are 10% of the width horizontally and 80% of the height vertically;
        // drawSelection uses the same radii so the highlight matches the background's shape.
        canvas.drawRoundRect(new RectF(0, 0, width, height), width * 0.1f, height * 0.8f,
                backgroundPaint);
    }

    private void drawTexts(Canvas canvas) {
        for (int i = 0; i < titles.length; i++) {
            String title;
            // Only the text colour differs between the selected and unselected titles.
            if (i != selectedIndex) {
                textPaint.setColor(textColor);
                title = titles[i];
            } else {
                textPaint.setColor(selectedTextColor);
                title = titles[i];
            }
            // The baseline sits at 60% of the height; with itemWidth 100, title 1 is centred at x
            // 150.
            canvas.drawText(title, itemWidth * i + itemWidth / 2f, height * 0.6f, textPaint);
        }

    }

    private void drawSelection(Canvas canvas) {
        // The highlight spans from selectedIndex * itemWidth to the next cell boundary at full
        // height.
        canvas.drawRoundRect(new RectF(selectedIndex * itemWidth, 0, (selectedIndex + 1)
                * itemWidth, height), width * 0.1f, height * 0.8f, selectedPaint);
    }

    private void selectIndexAt(float x, float y) {
        for (int i = 0; i < titles.length; i++) {
            // Cell i covers the half-open range (i * itemWidth, (i + 1) * itemWidth], so x exactly
            // 0, or past the last cell edge, matches nothing and leaves the selection unchanged.
            if (x > itemWidth * i && x <= itemWidth * (i + 1)) {
                selectedIndex = i;
                return;
            }
        }
    }

    public void setCurrentItem(int idx) {
        // The index is not range-checked before it is stored and drawn.
        selectedIndex = idx;
        invalidate();
        if (listener != null) {
            listener.onItemSelected(idx);
        }
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setTitleArray(String[] titles) {
        this.titles = titles;
        // titles must be non-empty; a zero-length array makes this division throw
        // ArithmeticException.
        itemWidth = width / this.titles.length;
        invalidate();
    }

    public interface SelectListener {
        void onItemSelected(int which);
    }
}
