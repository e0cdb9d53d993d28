// Stand-in for MPAndroidChart's BarLineChartBase: x/y axes, a scrollable visible x range, tap selection and the plain drawing of axes, lines, legend and marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    /**
     * Above this many entries no value texts are drawn.
     */
    private static final int MAX_VALUE_TEXTS = 100;

    protected final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean scaleXEnabled = true;
    protected boolean scaleYEnabled = true;
    protected boolean pinchZoom;
    protected boolean dragEnabled = true;
    protected boolean drawGridBackground;
    private float minVisibleRange = Float.NaN;
    private float maxVisibleRange = Float.NaN;
    private float viewLeft = Float.NaN;
    private float pendingCenterX = Float.NaN;

    protected final RectF content = new RectF();
    protected float winLeft;
    protected float winWidth = 1f;
    private final float[] yMin = new float[2];
    private final float[] yMax = new float[2];

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat defaultFormat = new DecimalFormat("#.#");

    private float downX;
    private float lastX;
    private boolean dragging;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * The scale and pinch-zoom switches are only stored: neither this class nor BarChart reads
     * them, while in MPAndroidChart they turn on pinch and double-tap zooming.
     */
    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Stored only; nothing here paints a grid background, while MPAndroidChart fills the content
     * area when this is on.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * The visible x width is kept between maxXRange and minXRange: a chart holding more than
     * minXRange shows minXRange at a time, one holding less than maxXRange is drawn maxXRange wide.
     */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        minVisibleRange = minXRange;
        maxVisibleRange = maxXRange;
        invalidate();
    }

    /**
     * Scrolls so the visible range starts at x (kept inside the data).
     */
    public void moveViewToX(float x) {
        viewLeft = x;
        pendingCenterX = Float.NaN;
        invalidate();
    }

    /**
     * Only x is used: y and the axis are ignored because the y range is never scrolled here,
     * whereas MPAndroidChart centres the view on both x and y.
     */
    public void centerViewTo(float x, float y, YAxis.AxisDependency dependency) {
        pendingCenterX = x;
        invalidate();
    }

    /**
     * No animation: the view jumps at the next draw, while MPAndroidChart moves it over
     * durationMillis.
     */
    public void centerViewToAnimated(float x, float y, YAxis.AxisDependency dependency, long durationMillis) {
        centerViewTo(x, y, dependency);
    }

    /**
     * Half a bar on each side for bar charts, so the outer bars are drawn whole.
     */
    protected float getXPadding() {
        return 0f;
    }

    /**
     * Bar charts keep 0 as the bottom of the y axis for positive data.
     */
    protected boolean startAtZero() {
        return false;
    }

    protected abstract void drawData(Canvas canvas);

    protected float px(float x) {
        return content.left + (x - winLeft) / winWidth * content.width();
    }

    protected float py(float y, YAxis.AxisDependency dependency) {
        int i = dependency == YAxis.AxisDependency.LEFT ? 0 : 1;
        return content.bottom - (y - yMin[i]) / (yMax[i] - yMin[i]) * content.height();
    }

    protected boolean inWindow(float x, float margin) {
        return x >= winLeft - margin && x <= winLeft + winWidth + margin;
    }

    private void computeWindow() {
        float xMin = data.getXMin() - getXPadding();
        float xMax = data.getXMax() + getXPadding();
        if (xMax - xMin <= 0f) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        float range = xMax - xMin;
        float scale = 1f;
        if (minVisibleRange > 0f) {
            scale = Math.max(range / minVisibleRange, scale);
        }
        if (maxVisibleRange > 0f) {
            scale = Math.min(range / maxVisibleRange, scale);
        }
        winWidth = range / scale;
        if (!Float.isNaN(pendingCenterX)) {
            viewLeft = pendingCenterX - winWidth / 2f;
            pendingCenterX = Float.NaN;
        }
        float left = Float.isNaN(viewLeft) ? xMin : viewLeft;
        left = Math.max(xMin, Math.min(left, xMax - winWidth));
        winLeft = left;
        viewLeft = left;
    }

    private void computeYRange(YAxis axis, int i) {
        YAxis.AxisDependency other = axis == axisLeft ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
        float min = data.getYMin(axis.getAxisDependency());
        float max = data.getYMax(axis.getAxisDependency());
        if (Float.isNaN(min)) {
            min = data.getYMin(other);
            max = data.getYMax(other);
        }
        if (Float.isNaN(min)) {
            min = 0f;
            max = 1f;
        }
        float range = max - min;
        if (range == 0f) {
            range = Math.abs(max) > 0f ? Math.abs(max) : 1f;
        }
        float bottom = startAtZero() && min >= 0f ? 0f : min - range * 0.1f;
        yMin[i] = Float.isNaN(axis.getAxisMinimum()) ? bottom : axis.getAxisMinimum();
        yMax[i] = Float.isNaN(axis.getAxisMaximum()) ? max + range * 0.1f : axis.getAxisMaximum();
        if (yMax[i] <= yMin[i]) {
            yMax[i] = yMin[i] + 1f;
        }
    }

    private static float niceStep(float rough) {
        if (rough <= 0f || Float.isNaN(rough) || Float.isInfinite(rough)) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double f = rough / magnitude;
        double nice = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
        return (float) (nice * magnitude);
    }

    private String axisLabel(AxisBase axis, float value) {
        if (axis.getValueFormatter() != null) {
            return axis.getValueFormatter().getFormattedValue(value, axis);
        }
        return defaultFormat.format(value);
    }

    private List<Float> yTicks(YAxis axis, int i) {
        float step = Math.max(niceStep((yMax[i] - yMin[i]) / 5f), axis.getGranularityStep());
        List<Float> ticks = new ArrayList<>();
        for (double v = Math.ceil(yMin[i] / step) * step; v <= yMax[i] + step * 0.001; v += step) {
            ticks.add((float) v);
        }
        return ticks;
    }

    /**
     * x values that get a label; bar charts label their bars instead.
     */
    protected List<Float> xLabelPositions() {
        float step = Math.max(niceStep(winWidth / 5f), xAxis.getGranularityStep());
        List<Float> positions = new ArrayList<>();
        for (double v = Math.ceil(winLeft / step) * step; v <= winLeft + winWidth + step * 0.001; v += step) {
            positions.add((float) v);
        }
        return positions;
    }

    private float yLabelWidth(YAxis axis, int i) {
        if (!axis.isEnabled()) {
            return Utils.convertDpToPixel(4f);
        }
        textPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        float width = 0f;
        for (float v : yTicks(axis, i)) {
            width = Math.max(width, textPaint.measureText(axisLabel(axis, v)));
        }
        return width + Utils.convertDpToPixel(6f);
    }

    private boolean legendShown() {
        if (!legend.isEnabled()) {
            return false;
        }
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float gap = Utils.convertDpToPixel(4f);
        computeYRange(axisLeft, 0);
        computeYRange(axisRight, 1);

        float bottomPad = gap;
        if (xAxis.isEnabled()) {
            textPaint.setTextSize(Utils.convertDpToPixel(xAxis.getTextSize()));
            bottomPad += textPaint.getFontSpacing() + gap;
        }
        float legendTop = 0f;
        if (legendShown()) {
            textPaint.setTextSize(Utils.convertDpToPixel(legend.getTextSize()));
            legendTop = getHeight() - gap - textPaint.getFontSpacing();
            bottomPad += textPaint.getFontSpacing() + gap;
        }
        content.set(getPaddingLeft() + yLabelWidth(axisLeft, 0), getPaddingTop() + Utils.convertDpToPixel(8f),
                getWidth() - getPaddingRight() - yLabelWidth(axisRight, 1), getHeight() - getPaddingBottom() - bottomPad);
        if (content.width() <= 0f || content.height() <= 0f) {
            return;
        }
        computeWindow();

        drawYAxis(canvas, axisLeft, 0, content.left);
        drawYAxis(canvas, axisRight, 1, content.right);
        drawXAxis(canvas, gap);

        int saveId = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        drawHighlight(canvas);
        canvas.restoreToCount(saveId);

        if (legendTop > 0f) {
            drawLegend(canvas, legendTop);
        }
        drawMarker(canvas);
    }

    private void applyGridStyle(AxisBase axis) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffcccccc);
        paint.setStrokeWidth(1f);
        float[] dash = axis.getGridDash();
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{
                Utils.convertDpToPixel(dash[0]), Utils.convertDpToPixel(dash[1])}, dash[2]));
    }

    private void drawYAxis(Canvas canvas, YAxis axis, int i, float edge) {
        if (!axis.isEnabled()) {
            return;
        }
        List<Float> ticks = yTicks(axis, i);
        if (axis.isDrawGridLinesEnabled()) {
            applyGridStyle(axis);
            for (float v : ticks) {
                float y = py(v, axis.getAxisDependency());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setPathEffect(null);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(axis.getAxisLineColor());
            paint.setStrokeWidth(Utils.convertDpToPixel(axis.getAxisLineWidth()));
            canvas.drawLine(edge, content.top, edge, content.bottom, paint);
        }
        textPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? edge - Utils.convertDpToPixel(3f) : edge + Utils.convertDpToPixel(3f);
        for (float v : ticks) {
            canvas.drawText(axisLabel(axis, v), x, py(v, axis.getAxisDependency()) + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    private void drawXAxis(Canvas canvas, float gap) {
        if (!xAxis.isEnabled()) {
            return;
        }
        List<Float> positions = xLabelPositions();
        if (xAxis.isDrawGridLinesEnabled()) {
            applyGridStyle(xAxis);
            for (float v : positions) {
                float x = px(v);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            paint.setPathEffect(null);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(Utils.convertDpToPixel(xAxis.getAxisLineWidth()));
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        textPaint.setTextSize(Utils.convertDpToPixel(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float y = content.bottom + gap + textPaint.getTextSize();
        float lastRight = -Float.MAX_VALUE;
        for (float v : positions) {
            String label = axisLabel(xAxis, v);
            if (label == null || label.length() == 0) {
                continue;
            }
            float half = textPaint.measureText(label) / 2f;
            float x = Math.max(px(v), half);
            x = Math.min(x, getWidth() - half);
            if (x - half < lastRight) {
                continue;
            }
            canvas.drawText(label, x, y, textPaint);
            lastRight = x + half + gap;
        }
    }

    /**
     * Draws each line data set of the list as straight segments between its points, with circles
     * and value texts when the set asks for them.
     */
    protected void drawLineSets(Canvas canvas, List<? extends IDataSet<? extends Entry>> sets) {
        // Only straight segments are drawn, with no cubic or stepped mode and no fill under the
        // line, all of which MPAndroidChart draws when a line data set asks for them.
        boolean fewEntries = data.getEntryCount() < MAX_VALUE_TEXTS;
        for (int i = 0; i < sets.size(); i++) {
            if (!(sets.get(i) instanceof ILineDataSet)) {
                continue;
            }
            ILineDataSet set = (ILineDataSet) sets.get(i);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            YAxis.AxisDependency dependency = set.getAxisDependency();
            Path path = new Path();
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                if (j == 0) {
                    path.moveTo(px(e.getX()), py(e.getY(), dependency));
                } else {
                    path.lineTo(px(e.getX()), py(e.getY(), dependency));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(path, paint);

            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            textPaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            IValueFormatter formatter = set.getValueFormatter();
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                if (!inWindow(e.getX(), winWidth * 0.1f)) {
                    continue;
                }
                float x = px(e.getX());
                float y = py(e.getY(), dependency);
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(0xffffffff);
                        canvas.drawCircle(x, y, radius / 2f, paint);
                    }
                }
                if (set.isDrawValuesEnabled() && fewEntries) {
                    String text = formatter != null
                            ? formatter.getFormattedValue(e.getY(), e, i, viewPortHandler)
                            : defaultFormat.format(e.getY());
                    canvas.drawText(text, x, y - radius - Utils.convertDpToPixel(3f), textPaint);
                }
            }
        }
    }

    /**
     * A vertical line through the selected value of a line data set.
     */
    protected void drawHighlight(Canvas canvas) {
        // Only the vertical line is drawn; MPAndroidChart line data sets also draw a horizontal
        // highlight line by default.
        if (highlight == null) {
            return;
        }
        IDataSet<? extends Entry> set = data.getDataSetByIndex(highlight.getDataSetIndex());
        if (!(set instanceof ILineDataSet) || !set.isHighlightEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getHighLightColor());
        paint.setStrokeWidth(Utils.convertDpToPixel(((ILineDataSet) set).getHighlightLineWidth()));
        float x = px(highlight.getX());
        canvas.drawLine(x, content.top, x, content.bottom, paint);
    }

    private void drawLegend(Canvas canvas, float top) {
        textPaint.setTextSize(Utils.convertDpToPixel(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float formSize = Utils.convertDpToPixel(8f);
        float gap = Utils.convertDpToPixel(6f);
        float x = content.left;
        float baseline = top + textPaint.getTextSize();
        float middle = baseline - textPaint.getTextSize() / 3f;
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() == null) {
                continue;
            }
            paint.setColor(set.getColor(0));
            if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Utils.convertDpToPixel(2f));
                canvas.drawLine(x, middle, x + formSize, middle, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, middle - formSize / 2f, x + formSize, middle + formSize / 2f, paint);
            }
            x += formSize + gap / 2f;
            canvas.drawText(set.getLabel(), x, baseline, textPaint);
            x += textPaint.measureText(set.getLabel()) + gap;
        }
    }

    private void drawMarker(Canvas canvas) {
        if (marker == null || highlight == null || !inWindow(highlight.getX(), 0f)) {
            return;
        }
        IDataSet<? extends Entry> set = data.getDataSetByIndex(highlight.getDataSetIndex());
        Entry e = data.getEntryForHighlight(highlight);
        if (set == null || e == null) {
            return;
        }
        marker.refreshContent(e, highlight);
        marker.draw(canvas, px(e.getX()), py(e.getY(), set.getAxisDependency()));
    }

    /**
     * Taps select the closest entry (closest in x first, then in y); drags scroll the visible range.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps and drags are handled: there is no pinch or double-tap zoom and no fling after
        // a drag, which MPAndroidChart does by default.
        if (!touchEnabled || data == null || content.width() <= 0f) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dragEnabled
                        && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    viewLeft = winLeft - (event.getX() - lastX) / content.width() * winWidth;
                    lastX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    selectAt(event.getX(), event.getY());
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void selectAt(float touchX, float touchY) {
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = Math.abs(px(e.getX()) - touchX);
                float dy = Math.abs(py(e.getY(), set.getAxisDependency()) - touchY);
                if (dx < bestDx - 0.5f || (dx <= bestDx + 0.5f && dy < bestDy)) {
                    best = e;
                    bestSet = i;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        select(best, bestSet);
    }
}
