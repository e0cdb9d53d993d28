/*
 * Plots the watch's daily dawn temperatures as a horizontally scrollable line chart.
 * onViewInflated sets up the title, chart, axes and date marker, then calls onVisibleCallback.
 * onVisibleCallback runs loadTempRecords on an I/O thread and, back on the main thread, stores the
 * list in tempRecords and calls updateChart. updateChart places each record at its day number and
 * scaled temperature; it builds new chart data on the first load and swaps only the line data on
 * later loads. Selecting a point animates the view to centre on it.
 */
package net.veltalio.watch.tempCurve;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.model.AverageRecord;
import net.veltalio.watch.provider.WearRecordManager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TempCurveFragment extends BaseFragment implements OnChartValueSelectedListener {

    private static final String TAG = "TempCurveFragment";
    private static final boolean DEBUG = Logger.enabled;
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.lineChart)
    CombinedChart mChart;

	/**
	 * Written on the main thread by the load callback and read by updateChart straight after.
	 */
	private List<AverageRecord> tempRecords;

    /**
     * Builds the single left-axis line set: a cubic curve with solid dots and each point's value
     * drawn above it.
     */
    private LineData createLineData(ArrayList<Entry> values) {

        LineData d = new LineData();

        LineDataSet set = new LineDataSet(values, null);
        set.setColor(Color.rgb(140, 234, 255));
        set.setLineWidth(1f);
        set.setCircleColor(Color.rgb(140, 234, 255));
        set.setCircleRadius(2f);
        set.setFillColor(Color.rgb(140, 234, 255));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);

        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                Logger.generalLog.warn(TAG, "IValueFormatter getFormattedValue value = "  + value + ", entry = " + entry.getY());

                // Formats the entry's y, not the value argument. The optional decimal means 37.0
                // prints as 37 and 36.5 as 36.5.
                return new DecimalFormat("#.#").format(entry.getY());
            }
        });

        set.setDrawCircleHole(false);
        set.setHighlightEnabled(true);

        set.setHighLightColor(Color.rgb(192, 255, 140));
        set.setHighlightLineWidth(1f);
        set.setValueTextSize(8f);
        set.setValueTextColor(Color.rgb(140, 234, 255));
        // LEFT ties the set to the 30 to 42 axis set up in onViewInflated, and centerViewTo below
        // reads this dependency.
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);

        return d;
    }

    public static TempCurveFragment newInstance() {
        TempCurveFragment fragment = new TempCurveFragment();

        return fragment;
    }

    private void updateChart() {

	    final ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
	    final ArrayList<Entry> lineEntries = new ArrayList<Entry>();

	    // With null or no records the chart keeps its previous data, or its no-data state on a
	    // first load.
	    if (tempRecords == null) {
	    	return;
	    }

	    if (tempRecords.size() == 0) {
	    	return;
	    }

	    for (int i = 0; i < tempRecords.size(); i++) {
	    	AverageRecord tempRecord = tempRecords.get(i);
	    	long x = tempRecord.getTimeMillis() / (1000 * 60 * 60 * 24);
	    	// Adds 30 to the stored average and divides by 10, so 335 gives 36.5, inside the left
	    	// axis range of 30 to 42.
	    	float y = (float) (tempRecord.getAverage() + 30) / 10;
	    	// x is the whole number of days since the epoch plus one; 172,800,000 ms gives 2 + 1 =
	    	// 3, and integer division drops the time of day.
	    	x = (tempRecord.getTimeMillis() / (1000 * 60 * 60 * 24)) + 1;

	    	lineEntries.add(new Entry(x, y));
	    	barEntries.add(new BarEntry(x, y));
	    }

		// Once the chart has data, a later load replaces the line data, notifies it and returns.
		// The visible range and centring below run only on the first load.
		if (mChart.getData() != null &&
				((CombinedData) mChart.getData()).getDataSetCount() > 0) {

			((CombinedData) mChart.getData()).setData(createLineData(lineEntries));
			((CombinedData) mChart.getData()).notifyDataChanged();
			mChart.notifyDataSetChanged();
			return;
		}

		// First load only: a combined data object holding just the line set.
		CombinedData data = new CombinedData();

		data.setData(createLineData(lineEntries));

		mChart.setData(data);

		int count = lineEntries.size();

		// Visible window in days: at most 20, and at least 6 when there are more than 6 points,
		// otherwise at least 1.5. The first two branches set the same range.
		if (count >= 20) {
			mChart.setVisibleXRange(20, 6);
		} else if (count > 6 && count < 20) {
			mChart.setVisibleXRange(20, 6);
		} else {
			mChart.setVisibleXRange(20, 1.5f);
		}
        // Scrolls to the list's last entry, which is the newest only if records arrive in time
        // order. The empty check above ensures count is at least 1.
        mChart.centerViewTo(lineEntries.get(count - 1).getX(),
                lineEntries.get(count - 1).getY(),
                data.getDataSetByIndex(0).getAxisDependency());
    }
    
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_temp_curve, container, false);
    }

    @Override
    protected void onViewInflated(View view) {
        super.onViewInflated(view);
        mTitleBar.setTitle(getString(R.string.woman_health_temp_curve), true);
        mTitleBar.refresh();

		mChart.setOnChartValueSelectedListener(this);

		mChart.getDescription().setEnabled(false);

		mChart.setTouchEnabled(true);
		mChart.setDragDecelerationFrictionCoef(0.9f);
		mChart.setDragEnabled(true);
		mChart.setScaleXEnabled(true);
		// Only horizontal scaling and dragging are allowed, so the user pans across days while the
		// temperature axis stays fixed.
		mChart.setScaleYEnabled(false);
		mChart.setDrawGridBackground(false);
		mChart.setHighlightPerDragEnabled(true);
		mChart.setPinchZoom(false);
		mChart.setBackgroundColor(Color.TRANSPARENT);
		mChart.animateX(1000);
		mChart.getAxisRight().setEnabled(false);

		Legend l = mChart.getLegend();
		l.setForm(Legend.LegendForm.LINE);
		l.setTextSize(11f);
		l.setTextColor(Color.BLUE);
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(false);
		l.setEnabled(false);


		XAxis xAxis = mChart.getXAxis();
		xAxis.enableGridDashedLine(5f, 5f, 0f);
		xAxis.setTextSize(11f);
		xAxis.setTextColor(Color.BLACK);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(true);
		xAxis.setDrawAxisLine(false);
		xAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// Turns a day number back into epoch milliseconds; 3 becomes 259,200,000.
				return DateUtils.formatDate((long) (value * 86400000f));
			}
		});

		// The marker gets its own day-to-date formatter, so it shows the date of the highlighted
		// point.
		TempCurveMarkerView mv = new TempCurveMarkerView(getActivity(),
				new IAxisValueFormatter() {

					@Override
					public String getFormattedValue(float value, AxisBase axis) {
						return DateUtils.formatDate((long) (value * 86400000f));
					}
				});
		mv.setChartView(mChart);
		mChart.setMarker(mv);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setTextColor(ColorTemplate.getHoloBlue());
		// With a fixed range of 30 to 42 the axis does not auto-scale, so points outside it are
		// not brought into view.
		leftAxis.setAxisMaximum(42f);
		leftAxis.setAxisMinimum(30f);
		leftAxis.setDrawGridLines(true);
		leftAxis.enableGridDashedLine(5f, 5f, 0f);
		leftAxis.setGranularityEnabled(true);
		leftAxis.setValueFormatter(new IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// Tick labels drop a trailing .0, so 36.0 reads 36°C.
				return new DecimalFormat("#.#").format(value) + "\u00b0C";
			}
		});

        onVisibleCallback();
    }

    @Override
    protected void onVisibleCallback() {
        // Each call queries again; each result replaces tempRecords and redraws, and a failure is
        // only logged, leaving the chart as it was.
        loadTempRecords().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AverageRecord>>() {
                    @Override
                    public void call(List<AverageRecord> tempRecordList) {
                        tempRecords = tempRecordList;
                        updateChart();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.generalLog.warn(TAG, "loadTempRecords failed: " + throwable);
                    }
                });
    }

    /**
     * Emits the dawn temperatures for the saved watch id as one list, then completes. The
     * query runs on the subscribing scheduler.
     */
    public Observable<List<AverageRecord>> loadTempRecords() {

        return Observable.create(new Observable.OnSubscribe<List<AverageRecord>>() {
            @Override
            public void call(Subscriber<? super List<AverageRecord>> subscriber) {
                // Records are stored under the watch id, not the Bluetooth address.
                String watchId = AppSettings.getInstance().getWatchId();
                // getContext() is read inside the subscription, on the I/O thread when subscribed
                // as in onVisibleCallback.
                List<AverageRecord> temps = WearRecordManager.queryDailyDawnTemps(getContext(), "watch", watchId);
                // Emits whatever the query returns, including null or an empty list, which
                // updateChart then ignores.
                subscriber.onNext(temps);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onValueSelected(final Entry e, final Highlight highlight) {

        Logger.generalLog.warn(TAG, "onValueSelected getDataSetIndex = " + highlight.getDataSetIndex());
        // Centres on the picked point over 500 ms, finding the axis of the set that holds it
        // through the highlight's data set index.
        mChart.centerViewToAnimated(e.getX(), e.getY(), ((CombinedData) mChart.getData()).getDataSetByIndex(highlight.getDataSetIndex())
                .getAxisDependency(), 500);

    }
}
