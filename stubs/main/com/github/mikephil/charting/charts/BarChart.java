// Stand-in for MPAndroidChart's BarChart: plain (stacked) bars, one label under each bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, so a highlighted stacked bar is always redrawn whole; in MPAndroidChart this
     * switch chooses between the whole bar and one stack segment.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    @Override
    protected float getXPadding() {
        return data.getBarWidth() / 2f;
    }

    @Override
    protected boolean startAtZero() {
        return true;
    }

    /**
     * Labels sit only at the x of the first data set's visible bars, while MPAndroidChart spaces x
     * labels by label count and granularity.
     */
    @Override
    protected List<Float> xLabelPositions() {
        List<Float> positions = new ArrayList<>();
        IBarDataSet set = data.getDataSetByIndex(0);
        for (int j = 0; set != null && j < set.getEntryCount(); j++) {
            float x = set.getEntryForIndex(j).getX();
            if (inWindow(x, 0f)) {
                positions.add(x);
            }
        }
        return positions;
    }

    private void drawBar(Canvas canvas, IBarDataSet set, BarEntry e, Integer overlay) {
        float half = data.getBarWidth() / 2f;
        float left = px(e.getX() - half);
        float right = px(e.getX() + half);
        float[] vals = e.getYVals();
        if (vals == null) {
            vals = new float[]{e.getY()};
        }
        float base = 0f;
        for (int k = 0; k < vals.length; k++) {
            paint.setColor(overlay != null ? overlay : set.getColor(k));
            canvas.drawRect(left, py(base + vals[k], set.getAxisDependency()), right, py(base, set.getAxisDependency()), paint);
            base += vals[k];
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (inWindow(e.getX(), data.getBarWidth())) {
                    drawBar(canvas, set, e, null);
                }
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas) {
        if (highlight == null) {
            return;
        }
        IBarDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null || !set.isHighlightEnabled()) {
            return;
        }
        BarEntry e = set.getEntryForXValue(highlight.getX());
        if (e != null) {
            paint.setStyle(Paint.Style.FILL);
            drawBar(canvas, set, e, ColorTemplate.colorWithAlpha(set.getHighLightColor(), set.getHighLightAlpha()));
        }
    }
}
