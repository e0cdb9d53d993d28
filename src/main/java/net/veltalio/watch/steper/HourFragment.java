/*
 * Shows one day's steps as a stacked bar chart of walk and run counts over x positions 0 to 24.
 * onViewInflated styles the chart and calls onVisibleCallback, which draws only after createView
 * has run, while the page is user-visible and when a day is set. renderChart gives each hour entry
 * an x slot through assignHour and fills the gaps with empty bars. Tapping a bar loads that hour's
 * detail off the main thread and posts it on the EventBus, and clearing the selection posts a
 * cleared event.
 */
package net.veltalio.watch.steper;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import net.veltalio.watch.R;
import net.veltalio.watch.command.AxisLabelFormatter;
import net.veltalio.watch.event.ChartSelectionClearedEvent;
import net.veltalio.watch.event.HourBarSelectedEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.main.StepDetailRepository;
import net.veltalio.watch.model.DayStepModel;
import net.veltalio.watch.model.HourModel;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HourFragment extends BaseFragment implements OnChartValueSelectedListener {

    private static final String TAG = "HourFragment";
    private static final boolean DEBUG = Logger.enabled;
    @Bind(R.id.barChart)
    BarChart mBarChart;
    /**
     * Set in createView, so onVisibleCallback ignores calls made before the view exists.
     */
    private boolean viewCreated;
    private DayStepModel hourData;
    /**
     * Hours already given to a bar in the current render. It is cleared at the start of each
     * renderChart so that an earlier draw does not push bars into later slots.
     */
    private volatile HashSet<Integer> usedHours = new HashSet<>();

    /**
     * Walks upward from hour past each used slot while below 24, so with 9 and 10 used, 9 becomes
     * 11. A clash at 23 yields 24, and 24 is returned even when it is used.
     */
    private int nextFreeHour(int hour) {
        if (usedHours.contains(hour) && hour < 24) {
            hour++;
        }
        return usedHours.contains(hour) && hour < 24 ? nextFreeHour(hour) : hour;
    }

    /**
     * Claims the first free slot at or after the model's startHour, so two entries with the same
     * start hour land in adjacent slots.
     */
    private synchronized int assignHour(HourModel model) {
        int hour = nextFreeHour(model.startHour);
        usedHours.add(hour);
        return hour;
    }

    public static HourFragment newInstance(DayStepModel hourData) {
        HourFragment fragment = new HourFragment();
        fragment.hourData = hourData;
        return fragment;
    }

    private void renderChart(DayStepModel dayModel, BarChart chart) {
        usedHours.clear();
        LinkedList<BarEntry> yVals = new LinkedList<>();
        LinkedList<String> xLabels = new LinkedList<>();
        // The last x position written so far. At -1 nothing has been written, so the first entry's
        // gap fill starts at 0.
        int index = -1;
        for (Map.Entry<String, HourModel> item : dayModel.getDayMap().entrySet()) {
            HourModel hourModel = item.getValue();
            int hour = assignHour(hourModel);
            // With index -1 and hour 3, empty bars go to 0, 1 and 2. When hour is not above index
            // the fill loop adds nothing and index simply moves to hour, since entries come in the
            // day map's own iteration order.
            if (index != hour) {
                // fill the hours without data with empty bars
                for (index = index + 1; index < hour; index++) {
                    yVals.add(new BarEntry(index, new float[]{0f, 0f}, ""));
                }
                index = hour;
            }
            // The stack order, walk then run, matches the two colours set below, and the map key
            // rides along as the entry's data.
            yVals.add(new BarEntry(hour, new float[]{hourModel.getWalkSteps(), hourModel.getRunSteps()}, item.getKey()));
            if (yVals.size() > 24) {
                break;
            }
        }

        // Pads the tail so positions run through 24; a last hour of 20 adds zero bars at 21 to 24.
        if (index < 24) {

            for (int i = index + 1; i < 25; i++) {
                yVals.add(new BarEntry(i, new float[]{0f, 0f}, ""));
            }
        }

        // Only multiples of 6 get a label. Positions 0, 6, 12 and 18 show the hour with ":00", and
        // 24 shows the 23 form with ":59".
        for (int i = 0; i < 25; i++) {
            String label = i % 6 == 0 ? (i == 24 ? CommonUtils.formatTwoDigits(23) + ":59" : CommonUtils.formatTwoDigits(i) + ":00") : "";
            xLabels.add(i, label);
        }
        // The axis formatter goes on mBarChart, not on the chart argument; the only caller passes
        // mBarChart, so both are the same view.
        AxisLabelFormatter formatter = new AxisLabelFormatter(mBarChart, xLabels);

        XAxis xl = mBarChart.getXAxis();
        xl.setGranularity(1f);
        xl.setValueFormatter(formatter);

        BarDataSet set = new BarDataSet(yVals, null);
        set.setColors(new int[]{
                getResources().getColor(R.color.step_walk_color),
                getResources().getColor(R.color.step_run_color)
        });
        set.setHighLightColor(getResources().getColor(R.color.step_walk_selector));
        set.setHighLightAlpha(140);
        set.setDrawValues(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        BarData data = new BarData(dataSets);
        data.setBarWidth(0.9f); // set custom bar width
        chart.setData(data);

        // Fixing the visible range at 25 shows every position at once, with no scrolling.
        chart.setVisibleXRange(25.0f, 25.0f);
        chart.notifyDataSetChanged();
        chart.invalidate();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        viewCreated = true;
        return inflater.inflate(R.layout.fragment_hour_step, container, false);
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        // Zoom is off and both y axes are hidden, so bars show only relative heights above the
        // bottom x axis.
        mBarChart.setScaleEnabled(false);
        mBarChart.setPinchZoom(false);
        mBarChart.getAxisLeft().setDrawAxisLine(false);
        mBarChart.getAxisLeft().setDrawGridLines(false);
        mBarChart.getAxisLeft().setEnabled(false);
        mBarChart.getAxisRight().setDrawAxisLine(false);
        mBarChart.getAxisRight().setDrawGridLines(false);
        mBarChart.getAxisRight().setEnabled(false);
        mBarChart.setHighlightFullBarEnabled(true);
        Paint paintRender = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintRender.setColor(getResources().getColor(R.color.step_bar_no_data_color));
        paintRender.setTextAlign(Paint.Align.CENTER);
        paintRender.setTextSize(Utils.convertDpToPixel(16f));
        mBarChart.setPaint(paintRender, Chart.PAINT_INFO);
        mBarChart.setNoDataText(getResources().getString(R.string.loading_data));
        mBarChart.setDescription(null);
        XAxis xl = mBarChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setTextColor(getResources().getColor(R.color.step_target_type_color));
        xl.setDrawAxisLine(false);
        mBarChart.getLegend().setEnabled(false);
        mBarChart.setOnChartValueSelectedListener(this);
        onVisibleCallback();
    }

    @Override
    protected void onVisibleCallback() {
        if (!viewCreated) {
            return;
        }
        if (!userVisible) {
            return;
        }
        // A page that the system recreates has no day; the pager builds it again on the next load.
        if (hourData == null) {
            return;
        }
        renderChart(hourData, mBarChart);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNothingSelected() {
        EventBus.post(new ChartSelectionClearedEvent());
    }

    @Override
    public void onValueSelected(final Entry e, final Highlight highlight) {
        // Loads the tapped hour's detail from the entry and the day on an I/O thread and delivers
        // it on the main thread. The map must hold an HourModel under "currentHourModel" and a
        // String under "key", or the casts throw.
        StepDetailRepository.getInstance()
                .loadHourDetail(e, hourData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<String, Object>>() {
                    @Override
                    public void call(HashMap<String, Object> map) {
                        HourModel model = (HourModel) map.get("currentHourModel");
                        String key = (String) map.get("key");
                        // The highlight captured at tap time supplies the stack index, even if the
                        // selection has changed by the time of delivery.
                        EventBus.post(new HourBarSelectedEvent(model, highlight.getStackIndex(), key));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure is only logged and no event is posted for that tap.
                        Logger.generalLog.errorWithThrowable(TAG, "Failed to load hour detail", throwable);
                    }
                });
    }

}
