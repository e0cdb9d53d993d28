/*
 * Shows step history in four tabs: index 0 is a pager of per-day pages with an hourly list and
 * live totals for today, while 1, 2 and 3 draw a bar chart of day, week or month totals. Each tab
 * switch starts a StepDetailRepository load on the I/O scheduler and applies the result on the
 * main thread; dataReady is false while a switchTab load runs, and day, week and month clicks are
 * ignored meanwhile. The chosen bar or page becomes currentDateModel, which updateTopInfo turns
 * into the header line and the calorie, distance, step and time figures, and which the share
 * button sends on. onCreate builds the repository, the shared day list, the pager adapter and the
 * settings factors that onViewInflated and the loads rely on, and every load goes into one
 * CompositeSubscription cleared in onDestroyView.
 */
package net.veltalio.watch.steper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.veltalio.watch.R;
import net.veltalio.watch.adapter.HourStepAdapter;
import net.veltalio.watch.command.AxisLabelFormatter;
import net.veltalio.watch.event.ChartSelectionClearedEvent;
import net.veltalio.watch.event.HourBarSelectedEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.FormatUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.main.StepDetailRepository;
import net.veltalio.watch.model.DayStepModel;
import net.veltalio.watch.model.MonthStepModel;
import net.veltalio.watch.model.StepModel;
import net.veltalio.watch.model.WeekStepModel;
import net.veltalio.watch.share.ShareActivity;
import net.veltalio.watch.widget.MyViewPager;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SteperCountDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener, OnChartValueSelectedListener {

    private static final String TAG = "SteperCountDetailFragment";
    private static final boolean DEBUG = Logger.enabled;

    private static final int[] monthNameResIds = new int[]{
            R.string.clock_month_jan,
            R.string.clock_month_feb,
            R.string.clock_month_mar,
            R.string.clock_month_apr,
            R.string.clock_month_may,
            R.string.clock_month_jun,
            R.string.clock_month_jul,
            R.string.clock_month_aug,
            R.string.clock_month_sep,
            R.string.clock_month_oct,
            R.string.clock_month_nov,
            R.string.clock_month_dec};

    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;

    @Bind(R.id.barChart)
    BarChart mBarChart;

    @Bind(R.id.viewPager)
    MyViewPager viewPager;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.hourLayout)
    LinearLayout hourLayout;

    @Bind(R.id.hourTypeText)
    TextView mHourTextView;

    @Bind(R.id.dayLayout)
    LinearLayout dayLayout;

    @Bind(R.id.dayTypeText)
    TextView mDayTextView;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.weekLayout)
    LinearLayout weekLayout;

    @Bind(R.id.weekTypeText)
    TextView mWeekText;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.monthLayout)
    LinearLayout monthLayout;

    @Bind(R.id.monthTypeText)
    TextView mMonthText;

    /**
     * Day panel with the averages or totals; visible on tabs 1 to 3 and hidden on tab 0 by
     * setTabVisibility.
     */
    @Bind(R.id.dayLayoutView)
    LinearLayout dayLayoutView;

    /**
     * Hourly rows of the selected day; visible only on tab 0.
     */
    @Bind(R.id.listView)
    ListView mListView;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.hourLayoutView2)
    LinearLayout hourLayout2;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.hourDeviderView1)
    View hourDeviderView;

    /**
     * Hour-tab totals written by updateHourSummary from the selected page's record, or from the
     * live count for today.
     */
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.steperNumText)
    TextView steperNumHourTextView;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.steperKmText)
    TextView steperKmHourTextView;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.steperKlText)
    TextView steperKlHourTextView;


    /**
     * These labels switch between average texts (week, month) and current-count texts (day) in
     * updateTopInfo.
     */
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.daySteperNumInfoText)
    TextView steperNumDayTypeTextView;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.daySteperNumText)
    TextView steperNumDayTextView;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.daySteperKlText)
    TextView steperKlDayTextView;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.daySteperTimeText)
    TextView steperTimeDayTextView;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.daySteperTimeInfoText)
    TextView steperTimeDayTypeTextView;

    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.daySteperDsText)
    TextView steperDsDayTextView;

    /**
     * Header line written by updateTopInfo and by the HourBarSelectedEvent handler.
     */
    @SuppressWarnings("WeakerAccess")
    @Bind(R.id.topInfoText)
    TextView mTopInfoTextview;

    private int stepTarget;
    /**
     * Stride setting divided by 100, e.g. 70 becomes 0.7, passed to the distance formatter and the
     * hour adapter.
     */
    private float strideLength;
    /**
     * Half the weight setting, e.g. 60 becomes 30.0, passed to the calorie formatter and the hour
     * adapter.
     */
    private float calorieFactor;

    private StepDetailRepository repository;

    /**
     * Map last drawn by showBarData; onValueSelected passes it to the repository to resolve which
     * model a tapped bar belongs to.
     */
    private LinkedHashMap<String, ? extends StepModel> barDataMap;


    private HourPagerAdapter pagerAdapter;
    /** The loads in progress, released with the view so that none reaches an unbound view. */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Starts as the same list instance the pager adapter was built with; a tab-0 load replaces the
     * field with the loaded list, and showDayPager copies that into the adapter.
     */
    private List<DayStepModel> dayRecords;

    /**
     * Created on the first updateHourList call with the stride and calorie factors, then reused by
     * swapping its step list.
     */
    private HourStepAdapter hourAdapter;

    /**
     * 0 hour, 1 day, 2 week, 3 month; set by switchTab and showHour and read by updateTopInfo to
     * pick the panel texts.
     */
    private int tabType;
    /**
     * Model whose figures are on screen; null until a load or selection sets it, which the share
     * button checks.
     */
    private StepModel currentDateModel;

    /**
     * Pager position into dayRecords; showDayPager resets it to the last entry and onPageSelected
     * moves it.
     */
    private int selectedIndex;
    /**
     * Both the success and the error callback of a switchTab load set this back to true, so a
     * failed load does not lock the tabs.
     */
    private boolean dataReady;

    /**
     * Reused for every header build; each builder resets it with setLength(0) first.
     */
    StringBuilder topInfoBuilder = new StringBuilder();

    /**
     * Reads the settings once, so a changed stride or weight only shows in a new fragment
     * instance; non-positive values are clamped to 0 so no formatter receives a negative factor.
     */
    private void loadSettings() {

        // 计步数赋值
        stepTarget = AppSettings.getInstance().getStepTarget();
        // 步长赋值
        strideLength = (AppSettings.getInstance().getStrideLength() * 1.0f) / 100;
        // 体重基本因数赋值
        calorieFactor = (1.0f * AppSettings.getInstance().getWeight()) / 2;

        // Only negative values change here; 0 stays 0.
        if (stepTarget <= 0) {

            stepTarget = 0;
        }

        if (strideLength <= 0) {

            strideLength = 0;
        }

        if (calorieFactor <= 0) {

            calorieFactor = 0;
        }
    }

    /**
     * Header text is the date followed by a walk-and-run, walk-only or run-only phrase, e.g. 3000
     * walks and 500 runs use the combined string; with no steps of either kind or an empty date
     * the header is blank. currentDateModel must be set before calling.
     */
    private void updateTopInfo(String date) {

        topInfoBuilder.setLength(0);

        int walks = currentDateModel.getWalkStepCount();
        int runs = currentDateModel.getRunStepCount();

        if (!TextUtils.isEmpty(date)) {

            String info;
            if (walks > 0 && runs > 0) {

                info = getString(R.string.steper_detail_date_top_text,
                        String.valueOf(walks),
                        String.valueOf(runs));
                topInfoBuilder.append(date)
                        .append(info);
            } else if (walks > 0) {

                info = getString(R.string.steper_detail_date_top_walk_text,
                        String.valueOf(walks));

                topInfoBuilder.append(date)
                        .append(info);
            } else if (runs > 0) {

                info = getString(R.string.steper_detail_date_top_run_text,
                        String.valueOf(runs));
                topInfoBuilder.append(date)
                        .append(info);

            }
            mTopInfoTextview.setText(topInfoBuilder.toString());
        } else {

            mTopInfoTextview.setText("");
        }

        // Week and month show per-day averages: 42000 steps over 6 active days shows 7000, and
        // 43000 shows 7166 because integer division drops the remainder. getActiveDays() must be
        // non-zero, since the integer division by 0 throws.
        if (tabType == 2 || tabType == 3) {

            steperNumDayTypeTextView.setText(R.string.steper_detail_day_average_walk_count);
            steperTimeDayTypeTextView.setText(R.string.steper_detail_avg_walk_time_hour);
            // Float division keeps the fraction of the average active time before it is formatted.
            steperTimeDayTextView.setText(String.valueOf(
                    FormatUtils.formatMinutesFromSeconds(
                            currentDateModel.getActiveMinutes() * 1.0f / currentDateModel.getActiveDays())));

            int stepsPerDay = currentDateModel.getTotalStepCount() / currentDateModel.getActiveDays();
            steperNumDayTextView.setText("" + stepsPerDay);
        } else if (tabType == 0) {

            // On the hour tab the header is replaced by the bare date, dropping the walk and run
            // phrase, and the day-panel labels are left as they were.
            mTopInfoTextview.setText(date);
        } else {

            steperNumDayTypeTextView.setText(R.string.steper_current_count_number);
            steperTimeDayTypeTextView.setText(R.string.steper_detail_walk_time_hour);

            steperNumDayTextView.setText("" + currentDateModel.getTotalStepCount());
            steperTimeDayTextView.setText(String.valueOf(FormatUtils.formatMinutesFromSeconds(currentDateModel.getActiveMinutes())));
        }

        // 卡路里，公里
        steperKlDayTextView.setText(String.valueOf(
                FormatUtils.formatCaloriesBurned(currentDateModel.getTotalStepCount(), calorieFactor)));
        // Calories and distance always come from the total step count with the factors from
        // loadSettings, whatever the tab.
        steperDsDayTextView.setText(String.valueOf(
                FormatUtils.formatDistanceKm(currentDateModel.getTotalStepCount(), strideLength)));
    }

    /**
     * Switches from the pager to the chart, then has the repository build the chart data off the
     * main thread. The result map carries keyTime, barData, currentDateModel and xValues, which
     * must keep those keys and types for the casts below. The no-data text is blanked so the chart
     * shows nothing while this load runs, and a failed load leaves the chart and header unchanged.
     */
    private void showBarData(final LinkedHashMap<String, ? extends StepModel> data, final int type) {

        // Stored before the load so onValueSelected resolves taps against the map now shown.
        barDataMap = data;

        mBarChart.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        int textColor = getResources().getColor(R.color.step_bar_no_data_color);
        p.setColor(textColor);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Utils.convertDpToPixel(16f));
        mBarChart.setPaint(p, Chart.PAINT_INFO);
        mBarChart.setDescription(null);
        mBarChart.setNoDataText("");

        subscriptions.add(StepDetailRepository.getInstance()
                .loadBarChartData(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<String, Object>>() {
                    @Override
                    public void call(HashMap<String, Object> stringObjectHashMap) {

                        final String keyTime = (String) stringObjectHashMap.get("keyTime");
                        BarData barData = (BarData) stringObjectHashMap.get("barData");
                        mBarChart.setData(barData);
                        currentDateModel = (StepModel) stringObjectHashMap.get("currentDateModel");

                        LinkedList<String> xValues = (LinkedList<String>) stringObjectHashMap.get("xValues");

                        // Week and month show 5 bars at a time, the day tab 7.
                        float max = (type == 2 || type == 3) ? 5 : 7;
                        mBarChart.setVisibleXRange(max, max);
                        AxisLabelFormatter formatter = new AxisLabelFormatter(mBarChart, xValues);
                        XAxis xAxis = mBarChart.getXAxis();
                        xAxis.setGranularity(1f);

                        xAxis.setValueFormatter(formatter);

                        // Scrolls to the right end and highlights the last bar, e.g. with 30
                        // entries it moves to x 30 and highlights index 29, so the newest key in
                        // the map's insertion order is the one summarised.
                        mBarChart.moveViewToX(data.size());
                        mBarChart.highlightValue(data.size() - 1, 0);
                        mBarChart.notifyDataSetChanged();
                        mBarChart.invalidate();

                        // The header is filled directly from keyTime rather than waiting for a
                        // selection callback.
                        updateTopInfo(keyTime);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }));
    }


    /**
     * index picks the starting tab; onViewInflated reads it from the arguments.
     */
    public static SteperCountDetailFragment newInstance(int index) {

        SteperCountDetailFragment f = new SteperCountDetailFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    /**
     * Turns off zoom, both y axes and the legend, puts x labels at the bottom and shows a loading
     * text until data arrives. Registering this fragment as the selection listener is what makes
     * bar taps reach onValueSelected. It runs after switchTab in onViewInflated; the load results
     * are delivered through the main-thread scheduler, so this setup is in place before they are
     * applied.
     */
    private void initBarChart() {

        mBarChart.setScaleEnabled(false);
        mBarChart.setDescription(null);
        mBarChart.setPinchZoom(false);

        mBarChart.getAxisLeft().setDrawAxisLine(false);
        mBarChart.getAxisLeft().setDrawGridLines(false);
        mBarChart.getAxisLeft().setEnabled(false);
        mBarChart.getAxisRight().setDrawAxisLine(false);
        mBarChart.getAxisRight().setDrawGridLines(false);
        mBarChart.getAxisRight().setEnabled(false);

        mBarChart.setHighlightFullBarEnabled(true);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(getResources().getColor(R.color.step_bar_no_data_color));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Utils.convertDpToPixel(16f));
        mBarChart.setPaint(p, Chart.PAINT_INFO);
        mBarChart.setDescription(null);
        mBarChart.setNoDataText(getResources().getString(R.string.loading_data));


        XAxis xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.step_target_type_color));
        xAxis.setDrawAxisLine(false);

        mBarChart.getLegend().setEnabled(false);
        mBarChart.setOnChartValueSelectedListener(this);
    }

    /**
     * Uses selectedIndex into dayRecords, which callers must keep in range; the first call creates
     * the adapter and later calls only swap its list.
     */
    private void updateHourList() {

        if (dayRecords != null && dayRecords.size() > 0) {

            DayStepModel record = dayRecords.get(selectedIndex);

            if (hourAdapter == null) {

                hourAdapter = new HourStepAdapter(getActivity(),
                        record.getDayList(),
                        strideLength,
                        calorieFactor);
                mListView.setAdapter(hourAdapter);
            } else {

                hourAdapter.setSteps(record.getDayList());
                hourAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the hour-tab totals for the selected page, then loads a date label for it.
     * currentDateModel changes only when that label arrives, so the share button and header follow
     * the page with a short delay.
     */
    private void updateHourSummary() {


        if (dayRecords != null && dayRecords.size() > 0) {

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            final DayStepModel m = dayRecords.get(selectedIndex);
            // Calendar.MONTH counts from 0, so the model's month must use the same numbering for
            // today to be recognised.
            if (m.year == year
                    && m.month == month
                    && m.dayOfMonth == day) {

                // 当天的步数取实时数据
                int totalSteps = AppSettings.getInstance().getTodayStepCount();
                steperNumHourTextView.setText("" + totalSteps);
                steperKmHourTextView.setText("" + FormatUtils.formatDistanceKm(totalSteps, strideLength));
                steperKlHourTextView.setText("" + FormatUtils.formatCaloriesBurned(totalSteps, calorieFactor));
            } else {

                steperNumHourTextView.setText("" + m.getTotalStepCount());
                steperKmHourTextView.setText("" + FormatUtils.formatDistanceKm(m.getTotalStepCount(), strideLength));
                steperKlHourTextView.setText("" + FormatUtils.formatCaloriesBurned(m.getTotalStepCount(), calorieFactor));
            }

            subscriptions.add(StepDetailRepository.getInstance()
                    .loadDateLabel(m)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            currentDateModel = m;
                            updateTopInfo(s);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    }));
        }
    }

    /**
     * Copies the loaded records into the adapter and selects the last page; callers update the
     * summary and list themselves afterwards. With no records the pager is not shown and the
     * chart's no-data text changes instead.
     */
    private void showDayPager() {

        if (dayRecords != null && dayRecords.size() > 0) {

            viewPager.setVisibility(View.VISIBLE);
            mBarChart.setVisibility(View.GONE);

            pagerAdapter.setData(dayRecords);
            pagerAdapter.notifyDataSetChanged();
            selectedIndex = dayRecords.size() - 1;
            viewPager.setCurrentItem(selectedIndex);
        } else {

            mBarChart.setNoDataText(getResources().getString(R.string.step_have_no_data_today));
        }
    }

    /**
     * Layout whose ids the view binder looks up.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {

        return inflater.inflate(R.layout.fragment_stepercount_detail, parent, false);
    }


    /**
     * One HourFragment per DayStepModel; as a state pager adapter it drops off-screen page
     * fragments and keeps their saved state.
     */
    private static class HourPagerAdapter extends FragmentStatePagerAdapter {


        /**
         * Begins as the fragment's initial dayRecords list, so setData mutates that list in place.
         */
        List<DayStepModel> hours;
        Context mC;
        FragmentManager fm;

        public HourPagerAdapter(FragmentManager fm,
                                Context c,
                                List<DayStepModel> records) {

            super(fm);

            this.fm = fm;
            this.mC = c;
            this.hours = records;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, so no page keeps showing a
         * record from before setData.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {

            HourFragment fragment = HourFragment.newInstance(hours.get(position));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Replaces the contents in place when a list exists; passing the adapter's own list would
         * empty it via clear() before addAll, leaving no pages.
         */
        public void setData(List<DayStepModel> data) {

            if (this.hours != null) {

                this.hours.clear();
                this.hours.addAll(data);
            } else {

                this.hours = data;
            }
        }

        /**
         * A null list gives zero pages.
         */
        @Override
        public int getCount() {

            if (hours != null) {

                return hours.size();
            } else {

                return 0;
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Positions past the end of dayRecords are ignored, e.g. while the pager still reflects an
     * older, longer list.
     */
    @Override
    public void onPageSelected(int position) {

        if (position >= dayRecords.size()) {

            return;
        }

        selectedIndex = position;
        updateHourSummary();
        updateHourList();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Configures the title bar, attaches the pager adapter built in onCreate, then opens the tab
     * from the arguments and sets up the chart.
     */
    @Override
    protected void onViewInflated(View contentView) {
        super.onViewInflated(contentView);

        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.refresh();
        mTitleBar.setTitleStartButtonDrawable(getResources().getDrawable(R.drawable.ic_arrow_left_black_normal));
        mTitleBar.setTitleGravity(TitleBarLayout.TITLE_CENTER);
        mTitleBar.setTitleText(getString(R.string.steper_record));
        mTitleBar.setTitleTextColor(getResources().getColor(R.color.text_black_color));
        // 分享按钮只在中文环境下显示
        if (Locale.getDefault().getLanguage().equals("zh")) {
            mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
            mTitleBar.setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_share));
            mTitleBar.setTitleEndButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The share screen receives the model currently shown, with share_type "step";
                    // before any data is shown a toast is raised instead.
                    if (currentDateModel != null) {

                        Intent data = new Intent(getActivity(), ShareActivity.class);
                        data.putExtra("share_type", "step");
                        data.putExtra("data", currentDateModel);
                        startActivity(data);
                    } else {

                        ToastUtils.showToastRes(getActivity(), R.string.share_data_is_null);
                    }
                }
            });
        } else {
            mTitleBar.setTitleEndButtonVisibility(View.INVISIBLE);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(SteperCountDetailFragment.this);

        // getArguments() must be non-null, so the fragment is expected to come from newInstance; a
        // missing key opens the day tab (1).
        int index = getArguments().getInt("index", 1);

        setTabVisibility(index);
        switchTab(index);

        initBarChart();
    }

    /**
     * Index 0 shows the hourly list, its summary row and divider and hides the day panel; every
     * other index does the reverse.
     */
    public void setTabVisibility(int index) {

        if (index == 0) {

            dayLayoutView.setVisibility(View.GONE);

            mListView.setVisibility(View.VISIBLE);
            hourLayout2.setVisibility(View.VISIBLE);

            hourDeviderView.setVisibility(View.VISIBLE);
        } else {

            dayLayoutView.setVisibility(View.VISIBLE);

            mListView.setVisibility(View.GONE);
            hourLayout2.setVisibility(View.GONE);

            hourDeviderView.setVisibility(View.GONE);
        }
    }

    /**
     * Records the tab, highlights its slider and greys the other three, then starts that tab's
     * load. An index outside 0 to 3 still sets tabType and visibility but starts no load and
     * leaves dataReady as it was.
     */
    public void switchTab(int index) {

        tabType = index;

        setTabVisibility(index);
        switch (index) {

            case 0:
                hourLayout.setBackgroundResource(R.drawable.pic_step_slider);
                mHourTextView.setTextColor(getResources().getColor(R.color.text_white));

                mDayTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mWeekText.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mMonthText.setTextColor(getResources().getColor(R.color.step_target_type_color));
                dayLayout.setBackground(null);
                weekLayout.setBackground(null);
                monthLayout.setBackground(null);

                // While this is false, showDay, showWeek and showMonth ignore clicks, and showHour
                // cannot start another load.
                dataReady = false;
                subscriptions.add(repository.loadDayList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<DayStepModel>>() {
                            @Override
                            public void call(List<DayStepModel> dayStepModels) {

                                dataReady = true;
                                // The loaded list replaces the field, then the pager, summary and
                                // list are refreshed in that order so the summary reads the
                                // selectedIndex showDayPager sets.
                                dayRecords = dayStepModels;
                                showDayPager();
                                updateHourSummary();
                                updateHourList();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                dataReady = true;
                            }
                        }));

                break;

            case 1:
                dayLayout.setBackgroundResource(R.drawable.pic_step_slider);
                hourLayout.setBackground(null);
                weekLayout.setBackground(null);
                monthLayout.setBackground(null);


                mHourTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mDayTextView.setTextColor(getResources().getColor(R.color.text_white));
                mWeekText.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mMonthText.setTextColor(getResources().getColor(R.color.step_target_type_color));

                dataReady = false;
                subscriptions.add(repository.loadDays()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<LinkedHashMap<String, DayStepModel>>() {
                            @Override
                            public void call(LinkedHashMap<String, DayStepModel> activityRecordDayLinkedHashMap) {

                                dataReady = true;
                                // An empty map draws nothing and shows the no-data text instead.
                                if (!activityRecordDayLinkedHashMap.isEmpty()) {

                                    // The number passed on picks the visible bar range in
                                    // showBarData.
                                    showBarData(activityRecordDayLinkedHashMap, 1);
                                } else {

                                    mBarChart.setNoDataText(getResources().getString(R.string.step_have_no_data_today));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                dataReady = true;
                            }
                        }));
                break;

            case 2:
                weekLayout.setBackgroundResource(R.drawable.pic_step_slider);

                hourLayout.setBackground(null);
                dayLayout.setBackground(null);
                monthLayout.setBackground(null);

                mHourTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mDayTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mWeekText.setTextColor(getResources().getColor(R.color.text_white));
                mMonthText.setTextColor(getResources().getColor(R.color.step_target_type_color));

                dataReady = false;
                subscriptions.add(repository.loadWeeks()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<LinkedHashMap<String, WeekStepModel>>() {
                            @Override
                            public void call(LinkedHashMap<String, WeekStepModel> activityRecordDayLinkedHashMap) {

                                dataReady = true;
                                if (!activityRecordDayLinkedHashMap.isEmpty()) {

                                    showBarData(activityRecordDayLinkedHashMap, 2);
                                } else {

                                    mBarChart.setNoDataText(getResources().getString(R.string.step_have_no_data_today));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                dataReady = true;
                            }
                        }));
                break;

            case 3:
                monthLayout.setBackgroundResource(R.drawable.pic_step_slider);
                hourLayout.setBackground(null);
                dayLayout.setBackground(null);
                weekLayout.setBackground(null);

                mHourTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mDayTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mWeekText.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mMonthText.setTextColor(getResources().getColor(R.color.text_white));

                dataReady = false;
                subscriptions.add(repository.loadMonths()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<LinkedHashMap<String, MonthStepModel>>() {
                            @Override
                            public void call(LinkedHashMap<String, MonthStepModel> activityRecordDayLinkedHashMap) {

                                dataReady = true;
                                if (!activityRecordDayLinkedHashMap.isEmpty()) {

                                    showBarData(activityRecordDayLinkedHashMap, 3);
                                } else {

                                    mBarChart.setNoDataText(getResources().getString(R.string.step_have_no_data_today));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                dataReady = true;
                            }
                        }));
                break;

            default:
                return;
        }

    }


    /**
     * Builds the state onViewInflated needs: the repository, the empty day list shared with the
     * pager adapter, and the stride and calorie factors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAutoRegisterEvent(true);
        repository = StepDetailRepository.getInstance();
        dayRecords = new ArrayList<>();
        pagerAdapter = new HourPagerAdapter(getFragmentManager(), getActivity(), dayRecords);
        loadSettings();
    }

    /**
     * Clearing unsubscribes every pending load before the views are unbound; clear() rather than
     * unsubscribe() keeps the composite usable if the view is created again.
     */
    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    /**
     * Builds the header the same way updateTopInfo does, but from the event's walk and run steps;
     * the day panel and currentDateModel are left unchanged, and with no steps of either kind the
     * header is blank.
     */
    public void onEventMainThread(HourBarSelectedEvent event) {

        topInfoBuilder.setLength(0);

        String date = event.label;
        int walks = event.item.getWalkSteps();
        int runs = event.item.getRunSteps();

        String info;
        if (walks > 0 && runs > 0) {

            info = getString(R.string.steper_detail_date_top_text,
                    String.valueOf(walks),
                    String.valueOf(runs));
            topInfoBuilder.append(date)
                    .append(info);
        } else if (walks > 0) {

            info = getString(R.string.steper_detail_date_top_walk_text,
                    String.valueOf(walks));
            topInfoBuilder.append(date)
                    .append(info);
        } else if (runs > 0) {

            info = getString(R.string.steper_detail_date_top_run_text,
                    String.valueOf(runs));
            topInfoBuilder.append(date)
                    .append(info);
        }
        mTopInfoTextview.setText(topInfoBuilder.toString());
    }

    /**
     * Clearing the chart selection leaves the header as it was.
     */
    public void onEventMainThread(ChartSelectionClearedEvent event) {

    }

    /**
     * The repository resolves the tapped entry against barDataMap and returns the model and key;
     * the header then shows that key and the model's figures, and a failed lookup changes nothing.
     */
    @Override
    public void onValueSelected(final Entry e, Highlight highlight) {

        subscriptions.add(StepDetailRepository.getInstance()
                .loadEntryDetail(e, barDataMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HashMap<String, Object>>() {
                    @Override
                    public void call(HashMap<String, Object> stringObjectHashMap) {
                        currentDateModel = (StepModel) stringObjectHashMap.get("currentDateModel");
                        ((BarEntry) e).getYVals();
                        String key = (String) stringObjectHashMap.get("key");
                        updateTopInfo(key);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }));
    }

    /**
     * Deselecting keeps currentDateModel and the header on the last selection.
     */
    @Override
    public void onNothingSelected() {

    }

    /**
     * With records already loaded this switches to the hour tab without reloading and jumps back
     * to the last page; with none it starts a fresh load, but only when no other switchTab load is
     * pending.
     */
    @OnClick(R.id.hourLayout)
    void showHour() {

        if (dayRecords != null && dayRecords.size() > 0) {

            hourLayout.setBackgroundResource(R.drawable.pic_step_slider);
            mHourTextView.setTextColor(getResources().getColor(R.color.text_white));

            mDayTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
            mWeekText.setTextColor(getResources().getColor(R.color.step_target_type_color));
            mMonthText.setTextColor(getResources().getColor(R.color.step_target_type_color));

            dayLayout.setBackground(null);
            weekLayout.setBackground(null);
            monthLayout.setBackground(null);

            tabType = 0;
            setTabVisibility(0);

            showDayPager();
            updateHourSummary();
            updateHourList();
        } else {

            if (dataReady) {

                switchTab(0);
            }
        }
    }

    /**
     * Each accepted click reloads the tab, even when it is already shown.
     */
    @OnClick(R.id.dayLayout)
    void showDay() {

        if (dataReady) {

            switchTab(1);
        }
    }

    /**
     * Ignored while a switchTab load is pending; otherwise reloads the weekly bars.
     */
    @OnClick(R.id.weekLayout)
    void showWeek() {

        if (dataReady) {

            switchTab(2);
        }
    }

    /**
     * Ignored while a switchTab load is pending; otherwise reloads the monthly bars.
     */
    @OnClick(R.id.monthLayout)
    void showMonth() {

        if (dataReady) {

            switchTab(3);
        }
    }

}
