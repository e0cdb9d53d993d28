/*
 * Draws one day of wear samples as a four-line chart against minute of the day. Temperature and
 * its threshold, stored in tenths, go on the left axis, and activity and wear codes go on the
 * right. newInstance supplies the CalendarDay, and onViewInflated configures gestures, zoom
 * limits, legend and axes on the bound mLineChart around a single populateChart call.
 * populateChart either rewrites the existing data sets in place or creates them, so their index
 * order must stay fixed. Tapping a point recenters the view on it.
 */
package net.veltalio.watch.wearstatus;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.model.CalendarDay;
import net.veltalio.watch.model.WearSample;

public class WearStatusDayFragment extends BaseFragment implements OnChartValueSelectedListener {

    private static final String TAG = "WearStatusDayFragment";
    private static final boolean DEBUG = Logger.enabled;

    @Bind(R.id.lineChart)
    LineChart mLineChart;

    /**
     * Set only by newInstance. When it is null, populateChart returns before touching the chart.
     */
    private CalendarDay dayData;

    private boolean viewCreated;

    private volatile HashSet<Integer> selectedIndexes = new HashSet<Integer>();


    /**
     * Assigns the day directly to the new fragment; the day is read once the view is inflated.
     */
    public static WearStatusDayFragment newInstance(CalendarDay dayData) {
        WearStatusDayFragment weatherSlideFragment = new WearStatusDayFragment();
        weatherSlideFragment.dayData = dayData;
        return weatherSlideFragment;
    }

    /**
     * Builds four entry lists from dayData's samples, all with x set to the sample's total
     * minutes, then either refreshes the chart's existing data sets or creates them.
     */
    private void populateChart(int highlightIndex, float threshold) {

        ArrayList<Entry> realEntryList = new ArrayList<Entry>();
        ArrayList<Entry> thresholdList = new ArrayList<Entry>();
        ArrayList<Entry> activeStatus = new ArrayList<Entry>();
        ArrayList<Entry> wearStatus = new ArrayList<Entry>();

        if (dayData == null) {
            return;
        }

        List<WearSample> records = dayData.getRecords();
        for (int i = 0; i < records.size(); i++) {

            WearSample segment = records.get(i);

            float x = segment.getTotalMinutes();

            // Temperature and threshold arrive in tenths; e.g. a raw 365 plots as 36.5 on the left
            // axis.
            float y1 = segment.getTemp() / 10f;
            realEntryList.add(new Entry(x, y1));

            float y2 = segment.getTempThreshold() / 10f;
            thresholdList.add(new Entry(x, y2));

            // Activity and wear codes are plotted unscaled against the right axis; the legend
            // labels name their values.
            float y3 = segment.getActiveStatus();
            activeStatus.add(new Entry(x, y3));

            float y4 = segment.getWearStatus();
            wearStatus.add(new Entry(x, y4));
        }

        // Reuse path: indices 0 to 3 must match the creation order below (temperature, threshold,
        // activity, wear), and all four sets must exist.
        if (mLineChart.getData() != null &&
                ((LineData) mLineChart.getData()).getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) ((LineData) mLineChart.getData()).getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) ((LineData) mLineChart.getData()).getDataSetByIndex(1);
            LineDataSet set3 = (LineDataSet) ((LineData) mLineChart.getData()).getDataSetByIndex(2);
            LineDataSet set4 = (LineDataSet) ((LineData) mLineChart.getData()).getDataSetByIndex(3);

            set1.setValues(realEntryList);
            set2.setValues(thresholdList);
            set3.setValues(activeStatus);
            set4.setValues(wearStatus);

            ((LineData) mLineChart.getData()).notifyDataChanged();
            // Both the data object and the chart are notified, so the ranges and the drawing pick
            // up the new values.
            mLineChart.notifyDataSetChanged();
        } else {

            // Creation path. Temperature and threshold depend on the LEFT axis and activity and
            // wear on the RIGHT, and they are added in the order the reuse path indexes them.
            LineDataSet set1 = new LineDataSet(realEntryList, "温度");

            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.CYAN);
            set1.setLineWidth(1f);
            set1.setDrawCircles(true);
            set1.setCircleRadius(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);

            LineDataSet set2 = new LineDataSet(thresholdList, "门限");
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(Color.RED);
            set2.setCircleColor(Color.CYAN);
            set2.setLineWidth(1f);
            set2.setDrawCircles(true);
            set2.setCircleRadius(1f);
            set2.setFillAlpha(65);
            set2.setFillColor(Color.RED);
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(244, 117, 117));

            LineDataSet set3 = new LineDataSet(activeStatus, "活动:2(静),3(动)");
            set3.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set3.setColor(Color.MAGENTA);
            set3.setCircleColor(Color.CYAN);
            set3.setLineWidth(1f);
            set3.setDrawCircles(true);
            set3.setCircleRadius(1f);
            set3.setFillAlpha(65);
            set3.setFillColor(ColorTemplate.colorWithAlpha(Color.YELLOW, 200));
            set3.setDrawCircleHole(false);
            set3.setHighLightColor(Color.rgb(244, 117, 117));

            LineDataSet set4 = new LineDataSet(wearStatus, "佩戴:1(戴),0(未知),-1(未戴)");
            set4.setAxisDependency(YAxis.AxisDependency.RIGHT);
            set4.setColor(Color.BLACK);
            set4.setCircleColor(Color.CYAN);
            set4.setLineWidth(1f);
            set4.setDrawCircles(true);
            set4.setCircleRadius(1f);
            set4.setFillAlpha(65);
            set4.setFillColor(ColorTemplate.colorWithAlpha(Color.YELLOW, 200));
            set4.setDrawCircleHole(false);
            set4.setHighLightColor(Color.rgb(244, 117, 117));

            LineData data = new LineData(set1, set2, set3, set4);
            data.setValueTextColor(Color.BLUE);
            data.setValueTextSize(9f);

            // set data
            mLineChart.setData(data);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        viewCreated = true;
        return inflater.inflate(R.layout.fragment_wearstatus_day, container, false);
    }

    @Override
    protected void onViewInflated(View rootView) {
        super.onViewInflated(rootView);

        // Taps go to onValueSelected, which animates the view to the tapped point.
        mLineChart.setOnChartValueSelectedListener(this);

        // no description text
        mLineChart.getDescription().setEnabled(false);

        // enable touch gestures
        mLineChart.setTouchEnabled(true);

        // enable scaling and dragging
        mLineChart.setDragDecelerationFrictionCoef(0.9f);
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleXEnabled(true);
        mLineChart.setScaleYEnabled(false);

        mLineChart.setDrawGridBackground(false);
        mLineChart.setHighlightPerDragEnabled(true);

        mLineChart.setPinchZoom(false);

        mLineChart.setBackgroundColor(Color.TRANSPARENT);

        mLineChart.animateX(1000);

        // Horizontal zoom is bounded between 1x and 20x; the vertical scale is pinned at 1x, which
        // matches setScaleYEnabled(false).
        mLineChart.getViewPortHandler().setMinMaxScaleX(1.0f, 20.0f);

        mLineChart.getViewPortHandler().setMinMaxScaleY(1.0f, 1.0f);
        // Loads dayData into the chart before the legend and axes are styled.
        populateChart(12 * 12, 50f);

        Legend l = mLineChart.getLegend();

        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.BLUE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        XAxis x = mLineChart.getXAxis();
        x.setTextSize(11f);
        x.setTextColor(Color.BLACK);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawGridLines(false);
        x.setDrawAxisLine(true);
        // The cast applies before %, so x is first truncated and then wrapped into one day, e.g.
        // 1500.7 becomes 1500 and then 60, which DateUtils.formatMinutes renders.
        x.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // minute of the day
                int index = (int) value % 1440;
                return DateUtils.formatMinutes(index);
            }
        });

        YAxis y1 = mLineChart.getAxisLeft();
        y1.setTextColor(ColorTemplate.getHoloBlue());

        // The fixed range of -50 to 50 holds temperature and threshold after the division by 10.
        y1.setAxisMaximum(50f);
        y1.setAxisMinimum(-50f);
        y1.setDrawGridLines(true);
        y1.setGranularityEnabled(true);

        YAxis y2 = mLineChart.getAxisRight();
        y2.setTextColor(Color.RED);

        // The fixed range of -10 to 10 holds the activity codes (2, 3) and the wear codes (1, 0,
        // -1) named in the legend labels.
        y2.setAxisMaximum(10f);
        y2.setAxisMinimum(-10f);
        y2.setDrawGridLines(true);
        y2.setDrawZeroLine(false);

        y2.setGranularityEnabled(false);

        onVisibleCallback();
    }

    @Override
    protected void onVisibleCallback() {

        if (viewCreated && !userVisible) {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Centers on the tapped entry over 500 ms. It uses the axis of the tapped set, so points
        // on the right-axis lines are centered by right-axis values.
        mLineChart.centerViewToAnimated(e.getX(), e.getY(), mLineChart.getData().getDataSetByIndex(h.getDataSetIndex()).getAxisDependency(), 500L);
    }
}
