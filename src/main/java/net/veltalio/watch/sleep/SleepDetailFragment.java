/*
 * Shows sleep history in four tabs: an hour tab that pages through daily records, and day, week
 * and month tabs that draw a bar chart. selectTab styles the chosen tab, switches the summary
 * labels between six daily rows and four average rows, and subscribes to a SleepChartRepository
 * stream on an IO thread, with results delivered on the main thread. Hour results fill dayModels
 * and the pager, whose page changes drive showDayInfo; chart results go through showBarChart, and
 * bar taps reach onValueSelected. Both paths set currentModel and render it through
 * showSleepTimes, and the share button sends that same currentModel. loadSubscription holds the
 * live load and is cancelled on tab change and in onDestroyView.
 */
package net.veltalio.watch.sleep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.veltalio.watch.R;
import net.veltalio.watch.account.SleepChartRepository;
import net.veltalio.watch.command.AxisLabelFormatter;
import net.veltalio.watch.event.HourBarSelectedEvent;
import net.veltalio.watch.lib.base.BaseFragment;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.util.ToastUtils;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.model.WeeklySleepAverage;
import net.veltalio.watch.model.MonthlySleepAverage;
import net.veltalio.watch.model.SleepRecord;
import net.veltalio.watch.model.SleepSegment;
import net.veltalio.watch.model.SleepSummary;
import net.veltalio.watch.share.ShareActivity;
import net.veltalio.watch.widget.MyViewPager;
import net.veltalio.watch.widget.RichTextView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The fragment registers itself as both the pager's page listener and the chart's selection
 * listener, so swipes and bar taps both land in this class.
 */
public class SleepDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener, OnChartValueSelectedListener {
    private static final boolean DEBUG = Logger.enabled;
    private static final String TAG = "SleepDetailFragment";
    @Bind(R.id.titleBarFrame)
    TitleBarLayout mTitleBar;
    @Bind(R.id.barChart)
    BarChart mBarChart;
    @Bind(R.id.viewPager)
    MyViewPager viewPager;
    @Bind(R.id.hourLayout)
    LinearLayout hourLayout;
    @Bind(R.id.hourTypeText)
    TextView mHourTextView;
    @Bind(R.id.dayLayout)
    LinearLayout dayLayout;
    @Bind(R.id.dayTypeText)
    TextView mDayTextView;
    @Bind(R.id.weekLayout)
    LinearLayout weekLayout;
    @Bind(R.id.weekTypeText)
    TextView mWeekText;
    @Bind(R.id.monthLayout)
    LinearLayout monthLayout;
    @Bind(R.id.monthTypeText)
    TextView mMonthText;
    @Bind(R.id.sleepTimeLayout)
    LinearLayout sleepTimeLayout;
    @Bind(R.id.sleepTime1)
    RichTextView sleepTime1;
    @Bind(R.id.sleepTime2)
    RichTextView sleepTime2;
    @Bind(R.id.sleepTime3)
    RichTextView sleepTime3;
    @Bind(R.id.sleepTime4)
    RichTextView sleepTime4;
    @Bind(R.id.sleepTime5)
    RichTextView sleepTime5;
    @Bind(R.id.sleepTime6)
    RichTextView sleepTime6;
    @Bind(R.id.sleepTimeName1)
    TextView sleepTimeName1;
    @Bind(R.id.sleepTimeName2)
    TextView sleepTimeName2;
    @Bind(R.id.sleepTimeName3)
    TextView sleepTimeName3;
    @Bind(R.id.sleepTimeName4)
    TextView sleepTimeName4;
    @Bind(R.id.sleepTimeName5)
    TextView sleepTimeName5;
    @Bind(R.id.sleepTimeName6)
    TextView sleepTimeName6;
    @Bind(R.id.sleepTimeDivider3)
    View sleepTimeDivider3;
    @Bind(R.id.sleepTimeView3)
    LinearLayout sleepTimeView3;
    @Bind(R.id.sleepTimeDivider6)
    View sleepTimeDivider6;
    @Bind(R.id.sleepTimeView6)
    LinearLayout sleepTimeView6;
    @Bind(R.id.awakeIndicate)
    LinearLayout awakeIndicate;
    @Bind(R.id.topInfoText)
    TextView mTopInfoTextview;
    /**
     * Start of today and start of yesterday, computed once in onCreate and not refreshed
     * afterwards; formatDateLabel compares each record's day against them.
     */
    Calendar todayCalendar;
    Calendar yesterdayCalendar;
    private SleepChartRepository dataRepository;
    private int selectedIndex;
    private int targetSleepHours;
    private float sleepRatio;
    private float awakeRatio;
    /**
     * Daily summaries for the hour tab. The field is replaced by each load, while the pager
     * adapter keeps the list created in onCreate and has these contents copied into it by
     * updateModels.
     */
    private List<SleepSummary> dayModels;
    /**
     * The record currently on screen. It is set by showDayDetail, by the chart load and by bar
     * taps, and is read by refreshSleepSummary and the share button.
     */
    private SleepRecord currentModel;
    private SleepPagerAdapter pagerAdapter;
    /**
     * Holds whichever load is current. showBarChart overwrites it with the chart-building
     * subscription, so cancelling it cancels the later of the two stages.
     */
    private Subscription loadSubscription;
    /**
     * Indexed 0 to 11 in the same zero-based order as Calendar months.
     */
    private static final int[] MONTH_NAME_RES_IDS = new int[]{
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
            R.string.clock_month_dec,
    };
    /**
     * Map behind the current bar chart, kept in insertion order so getModelForEntry can turn a
     * bar's x position back into its record.
     */
    private LinkedHashMap<String, ? extends SleepRecord> sleepModelMap;

    public SleepDetailFragment() {
    }

    /**
     * The tab index saved under "index" is read in onViewInflated: 0 is hour, 1 day, 2 week and 3
     * month.
     */
    public static SleepDetailFragment newInstance(int selectedTab) {
        SleepDetailFragment fragment = new SleepDetailFragment();
        Bundle args = new Bundle();
        args.putInt("index", selectedTab);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 格式化日期标签
     */
    private String formatDateLabel(SleepSummary model) {

        // The day is taken at 23:59, so any date from today on falls after the start of today. A
        // record for today is therefore labelled today. One from yesterday is before today's start
        // but after yesterday's start, so it gets yesterday. An older one with month 2 and day 5
        // prints as 3.5, because Calendar months start at 0.
        Calendar currentDateCal = new GregorianCalendar(model.getYear(), model.getMonth(), model.getDayOfMonth(), 23, 59);
        String date;
        if (currentDateCal.after(todayCalendar)) {
            date = getString(R.string.steper_detail_today);
        } else if (currentDateCal.before(todayCalendar) && currentDateCal.after(yesterdayCalendar)) {
            date = getString(R.string.steper_detail_yesterday);
        } else {
            date = (model.getMonth() + 1) + "." + model.getDayOfMonth();
        }
        return date;
    }

    /**
     * 更新日期显示和睡眠时间显示
     */
    private void showDayInfo(int position) {
        // Null or empty dayModels leaves the labels untouched; otherwise position must be a valid
        // index into dayModels.
        if (dayModels != null && dayModels.size() > 0) {
            String date = formatDateLabel(dayModels.get(position));
            mTopInfoTextview.setText(date);
            showDayDetail(position);
        }
    }

    /**
     * 展示日模式下，当天明细
     *
     * @param position
     */
    private void showDayDetail(int position) {
        // 当天的睡眠详情
        currentModel = dayModels.get(position);
        // The cast holds because dayModels holds SleepSummary values. The record needs at least
        // one segment for get(0) to succeed.
        SleepSummary sleeop = (SleepSummary) currentModel;
        int currentDeepMinutes = sleeop.getSleepDeepMinutes();
        int currentLightMinutes = sleeop.getSleepShallowMinutes();
        int currentTotal = currentDeepMinutes + currentLightMinutes;
        // 入睡时间
        List<SleepSegment> segs = sleeop.getSegments();
        SleepSegment firstSeg = segs.get(0);
        long startTime = firstSeg.getTimeMillis();
        // 醒来时间
        SleepSegment lastSeg = segs.get(segs.size() - 1);
        // The last segment's state value is treated as a length in minutes and added to that
        // segment's start to give the wake-up time.
        long endTime = lastSeg.getTimeMillis() + lastSeg.getState() * 60 * 1000;
        // 清醒时间
        int currentAwakeMinutes = (int) ((lastSeg.getTimeMillis() - firstSeg.getTimeMillis()) / 60_000) +
                lastSeg.getState() -
                currentTotal;
        // Awake time is the minutes from the first segment's start to the end of the last one,
        // less deep and light sleep. For example, a last segment starting 450 minutes after the
        // first with state 30 spans 480 minutes; with 200 deep plus 220 light, the awake figure is
        // 60. Integer division drops leftover seconds.
        showSleepTimes(startTime, endTime, currentTotal,
                currentDeepMinutes, currentLightMinutes, currentAwakeMinutes);
    }

    /**
     * 展示睡眠时间
     *
     * @param startTime           入睡时间
     * @param endTime             醒来时间
     * @param currentTotalMinutes 睡眠时间
     * @param currentDeepMinutes  深睡
     * @param currentLightMinutes 浅睡
     * @param currentAwakeMinutes 清醒
     */
    private void showSleepTimes(long startTime, long endTime, int currentTotalMinutes,
                                int currentDeepMinutes, int currentLightMinutes, int currentAwakeMinutes) {
        // A negative awake figure, which arises when the sleep minutes exceed the computed span,
        // is shown as zero.
        if (currentAwakeMinutes < 0) {
            currentAwakeMinutes = 0;
        }
        // Zero times mark an average record from refreshSleepSummary. This branch fills only slots
        // 1, 2, 4 and 5, matching the four labels that updateTimeLabels(true) sets while rows 3
        // and 6 stay hidden. Each duration is split into hours and minutes, so 125 minutes passes
        // 2 and 5 to the format string.
        if (startTime == 0 || endTime == 0) {
            // 睡眠时间
            sleepTime1.setRichTexts(getActivity().getString(R.string.sleep_count_time,
                    currentTotalMinutes / 60, currentTotalMinutes % 60));
            // 深睡
            sleepTime2.setRichTexts(getActivity().getString(R.string.sleep_count_time,
                    currentDeepMinutes / 60, currentDeepMinutes % 60));
            // 浅睡
            sleepTime4.setRichTexts(getActivity().getString(R.string.sleep_count_time,
                    currentLightMinutes / 60, currentLightMinutes % 60));
            // In average mode slot 5 carries awake time, under the average awake label.
            sleepTime5.setRichTexts(getActivity().getString(R.string.sleep_count_time,
                    currentAwakeMinutes / 60, currentAwakeMinutes % 60));
        } else {
            // 睡眠时间
            sleepTime1.setRichTexts(getActivity().getString(R.string.sleep_count_time,
                    currentTotalMinutes / 60, currentTotalMinutes % 60));
            // 深睡
            sleepTime2.setRichTexts(getActivity().getString(R.string.sleep_count_time,
                    currentDeepMinutes / 60, currentDeepMinutes % 60));
            // 浅睡
            sleepTime3.setRichTexts(getActivity().getString(R.string.sleep_count_time,
                    currentLightMinutes / 60, currentLightMinutes % 60));
            // 入睡时间
            sleepTime4.setRichTexts(DateUtils.formatDateAlt(startTime));
            // 醒来时间
            sleepTime5.setRichTexts(DateUtils.formatDateAlt(endTime));
            // 清醒时间
            sleepTime6.setRichTexts(getActivity().getString(R.string.sleep_count_time,
                    currentAwakeMinutes / 60, currentAwakeMinutes % 60));
        }
    }

    /**
     * 设置图表基本属性
     *
     * @param chart
     */
    private void setupChart(BarChart chart) {
        // 手势设置
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        // 左轴
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setDrawGridLines(false);
        // Both y axes are switched off, so only the bottom x axis labels remain around the bars.
        chart.getAxisLeft().setEnabled(false);
        // 右轴
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setEnabled(false);
        // 点击高亮整个bar
        chart.setHighlightFullBarEnabled(true);

        // x轴设置
        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.step_target_type_color));
        xAxis.setDrawAxisLine(false);

        // 图例设置
        chart.getLegend().setEnabled(false);

        // 数据选择监听
        chart.setOnChartValueSelectedListener(this);
    }

    /**
     * 显示柱状图
     */
    private void showBarChart(LinkedHashMap<String, ? extends SleepRecord> sleepModelMap, int type) {
        // The map is stored first so that bar taps look records up in the same map the chart is
        // built from. The chart then replaces the pager, which only the hour tab uses.
        this.sleepModelMap = sleepModelMap;
        mBarChart.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        mBarChart.setDescription(null);
        mBarChart.setNoDataText(getResources().getString(R.string.step_have_no_data_today));

        // buildBarChart runs on an IO thread and returns a map with the keys barData,
        // currentDateModel and xValues, which is applied on the main thread. Assigning
        // loadSubscription here replaces the stats subscription that called this method, so a
        // later cancellation stops this stage.
        loadSubscription = SleepChartRepository.getInstance().buildBarChart(sleepModelMap).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<HashMap<String, Object>>() {
                    @Override
                    public void call(HashMap<String, Object> map) {
                        BarData barData = (BarData) map.get("barData");
                        mBarChart.setData(barData);
                        // currentDateModel must be non-null, because refreshSleepSummary below
                        // reads it without a check.
                        currentModel = (SleepRecord) map.get("currentDateModel");

                        // 滚动控制：周、月模式显示 5 条，日模式显示 7 条
                        if (type == 3 || type == 2) {
                            // 弹性范围
                            mBarChart.setVisibleXRange(5, 5);
                        } else {
                            // 弹性范围
                            mBarChart.setVisibleXRange(7, 7);
                        }

                        // x轴
                        LinkedList<String> xValues = (LinkedList<String>) map.get("xValues");
                        final AxisLabelFormatter xFormatter =
                                new AxisLabelFormatter(
                                        mBarChart,
                                        xValues
                                );
                        XAxis xAxis = mBarChart.getXAxis();
                        // Granularity 1 keeps axis steps on whole bar positions, one step per
                        // entry in xValues.
                        xAxis.setGranularity(1f);
                        xAxis.setValueFormatter(xFormatter);
                        // 移动到最右端
                        mBarChart.moveViewToX(sleepModelMap.size());
                        // Scrolling to the map size and highlighting x = size - 1 on data set 0
                        // selects the rightmost bar, provided that bars sit at x = 0 to size - 1
                        // in map order.
                        mBarChart.highlightValue(sleepModelMap.size() - 1, 0);

                        // notifyDataSetChanged recomputes the chart after its data, range and
                        // formatter change; invalidate then redraws it.
                        mBarChart.notifyDataSetChanged();
                        mBarChart.invalidate();

                        // 展示睡眠统计信息
                        refreshSleepSummary();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * 更新睡眠时间显示的标签
     */
    private void updateTimeLabels(boolean isAverage) {
        // The visibility checks make each switch happen once: when rows 3 and 6 already match the
        // requested mode, the labels are left alone. Average mode relabels rows 1, 2, 4 and 5 and
        // hides rows 3 and 6 with their dividers. Daily mode restores all six labels and rows.
        if (isAverage) {
            if (sleepTimeView3.getVisibility() == View.VISIBLE || sleepTimeView6.getVisibility() == View.VISIBLE) {
                sleepTimeName1.setText(R.string.sleep_avsleep_time);
                sleepTimeName2.setText(R.string.sleep_avg_deep_sleep_time);
                sleepTimeName4.setText(R.string.sleep_avg_light_sleep_time);
                sleepTimeName5.setText(R.string.sleep_avg_awake_time);
                sleepTimeDivider3.setVisibility(View.GONE);
                sleepTimeView3.setVisibility(View.GONE);
                sleepTimeDivider6.setVisibility(View.GONE);
                sleepTimeView6.setVisibility(View.GONE);
            }
        } else {
            if (sleepTimeView3.getVisibility() == View.GONE || sleepTimeView6.getVisibility() == View.GONE) {
                sleepTimeName1.setText(R.string.sleep_sleep_time);
                sleepTimeName2.setText(R.string.sleep_deep_sleep_time);
                sleepTimeName3.setText(R.string.sleep_light_sleep_time);
                sleepTimeName4.setText(R.string.sleep_start_sleep_time);
                sleepTimeName5.setText(R.string.sleep_end_sleep_time);
                sleepTimeName6.setText(R.string.sleep_awake_time);
                sleepTimeDivider3.setVisibility(View.VISIBLE);
                sleepTimeView3.setVisibility(View.VISIBLE);
                sleepTimeDivider6.setVisibility(View.VISIBLE);
                sleepTimeView6.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The four tab handlers, called by the view binder's click listeners, pass indices 0 to 3 to
     * selectTab.
     */
    @OnClick({R.id.hourLayout})
    void showHour() {
        selectTab(0);
    }

    @OnClick({R.id.dayLayout})
    void showDay() {
        selectTab(1);
    }

    @OnClick({R.id.weekLayout})
    void showWeek() {
        selectTab(2);
    }

    @OnClick({R.id.monthLayout})
    void showMonth() {
        selectTab(3);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_sleep_detail, container, false);
    }

    /**
     * 首次挂接在屏幕上时回调，可以更新View
     */
    @Override
    protected void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.refresh();
        mTitleBar.setTitleStartButtonDrawable(getResources().getDrawable(R.drawable.ic_arrow_left_black_normal));
        mTitleBar.setTitleGravity(TitleBarLayout.TITLE_CENTER);
        mTitleBar.setTitleText(getString(R.string.sleep_record));
        mTitleBar.setTitleTextColor(getResources().getColor(R.color.text_black_color));
        String language = Locale.getDefault().getLanguage();
        // The share button is shown only when the default locale's language is zh; otherwise it is
        // made invisible, which keeps its space in the title bar.
        if (language.equals("zh")) {
            mTitleBar.setTitleEndButtonVisibility(View.VISIBLE);
            mTitleBar.setTitleEndButtonDrawable(getResources().getDrawable(R.drawable.icon_share));
            mTitleBar.setTitleEndButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares whichever record was shown last; before any load completes
                    // currentModel is null, and a toast is shown instead.
                    if (currentModel != null) {
                        // 打开分享界面
                        Intent intent = new Intent(getActivity(), ShareActivity.class);
                        intent.putExtra("share_type", "sleep");
                        intent.putExtra("data", currentModel);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToastRes(getActivity(), R.string.share_data_is_null);
                    }
                }
            });
        } else {
            mTitleBar.setTitleEndButtonVisibility(View.INVISIBLE);
        }

        // The adapter from onCreate is attached before selectTab, because the hour tab's load
        // fills it through refreshPages.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Arguments without "index" default to the day tab, index 1.
        int type = getArguments().getInt("index", 1);
        showSleepTimeLayout(type);
        selectTab(type);

        // 设置柱状图属性
        setupChart(mBarChart);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 页面切换后刷新日期和睡眠明细
     */
    @Override
    public void onPageSelected(int position) {
        // Positions beyond dayModels are ignored, so showDayInfo never indexes past the list.
        if (position >= dayModels.size()) {
            return;
        }
        selectedIndex = position;
        showDayInfo(position);
    }

    public void showSleepTimeLayout(int type) {
        sleepTimeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Styles the chosen tab, sets the label mode, and picks the repository stream together with a
     * result handler. An index outside 0 to 3 returns before any load and leaves the previous
     * subscription running. The hour tab feeds the pager and keeps the awake indicator and top
     * date visible. The day, week and month tabs feed showBarChart with type 1, 2 or 3 and hide
     * both.
     */
    public void selectTab(int type) {
        showSleepTimeLayout(type);

        Observable observable = null;
        Action1 action = null;
        Action1<Throwable> error = null;
        switch (type) {

            case 0:
                hourLayout.setBackgroundResource(R.drawable.pic_sleep_slider);
                dayLayout.setBackground(null);
                weekLayout.setBackground(null);
                monthLayout.setBackground(null);
                mHourTextView.setTextColor(getResources().getColor(R.color.text_white));
                mDayTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mWeekText.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mMonthText.setTextColor(getResources().getColor(R.color.step_target_type_color));

                updateTimeLabels(false);
                awakeIndicate.setVisibility(View.VISIBLE);
                mTopInfoTextview.setVisibility(View.VISIBLE);

                // The hour tab loads the full daily list and pages through it; each page change
                // then updates the date label and detail.
                observable = dataRepository.getDailyList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                action = new Action1<List<SleepSummary>>() {
                    @Override
                    public void call(List<SleepSummary> summaries) {
                        dayModels = summaries;
                        refreshPages();
                    }
                };
                error = new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                    }
                };
                break;
            case 1:
                dayLayout.setBackgroundResource(R.drawable.pic_sleep_slider);
                hourLayout.setBackground(null);
                weekLayout.setBackground(null);
                monthLayout.setBackground(null);
                mHourTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mDayTextView.setTextColor(getResources().getColor(R.color.text_white));
                mWeekText.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mMonthText.setTextColor(getResources().getColor(R.color.step_target_type_color));

                updateTimeLabels(false);
                awakeIndicate.setVisibility(View.GONE);
                mTopInfoTextview.setVisibility(View.INVISIBLE);

                observable = dataRepository.getDailyStats()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                action = new Action1<LinkedHashMap<String, SleepSummary>>() {
                    @Override
                    public void call(LinkedHashMap<String, SleepSummary> models) {
                        // A null map from the day, week or month stream leaves the chart as it
                        // was.
                        if (models != null) {
                            showBarChart(models, 1);
                        }
                    }
                };
                error = new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                };
                break;
            case 2:
                weekLayout.setBackgroundResource(R.drawable.pic_sleep_slider);
                hourLayout.setBackground(null);
                dayLayout.setBackground(null);
                monthLayout.setBackground(null);
                mHourTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mDayTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mWeekText.setTextColor(getResources().getColor(R.color.text_white));
                mMonthText.setTextColor(getResources().getColor(R.color.step_target_type_color));

                // Week and month show averages, so they switch to the four-row labels.
                updateTimeLabels(true);
                awakeIndicate.setVisibility(View.GONE);
                mTopInfoTextview.setVisibility(View.INVISIBLE);


                observable = dataRepository.getWeeklyStats()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                action = new Action1<LinkedHashMap<String, WeeklySleepAverage>>() {
                    @Override
                    public void call(LinkedHashMap<String, WeeklySleepAverage> models) {
                        if (models != null) {
                            showBarChart(models, 2);
                        }
                    }
                };
                error = new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                };

                break;
            case 3:
                monthLayout.setBackgroundResource(R.drawable.pic_sleep_slider);
                hourLayout.setBackground(null);
                dayLayout.setBackground(null);
                weekLayout.setBackground(null);
                mHourTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mDayTextView.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mWeekText.setTextColor(getResources().getColor(R.color.step_target_type_color));
                mMonthText.setTextColor(getResources().getColor(R.color.text_white));

                updateTimeLabels(true);
                awakeIndicate.setVisibility(View.GONE);
                mTopInfoTextview.setVisibility(View.INVISIBLE);

                observable = dataRepository.getMonthlyStats()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                action = new Action1<LinkedHashMap<String, MonthlySleepAverage>>() {
                    @Override
                    public void call(LinkedHashMap<String, MonthlySleepAverage> mapLinkedHashMap) {
                        if (mapLinkedHashMap != null) {
                            showBarChart(mapLinkedHashMap, 3);
                        }
                    }
                };
                error = new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                };
                break;
            default:
                return;
        }

        // The previous load is cancelled before the new one starts, so a slow result from the last
        // tab cannot overwrite this one. The raw Observable and Action1 types let one subscribe
        // call serve all four result types.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = observable.subscribe(action, error);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops pending callbacks from touching views after the view is torn down,
        // and the reference is dropped along with the view.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRegisterEvent(true);
        // 今天、昨天的起点，用于日期标签
        Calendar cal = Calendar.getInstance();
        yesterdayCalendar = DateUtils.previousDayStart(cal);
        todayCalendar = DateUtils.startOfDay(cal);

        dataRepository = SleepChartRepository.getInstance();

        // This list instance is handed to the adapter, which keeps it and later refills it through
        // updateModels.
        dayModels = new ArrayList<>();

        pagerAdapter = new SleepPagerAdapter(getChildFragmentManager(), getActivity(), dayModels);
        // 加载目标值
        loadSleepGoals();
    }

    public void onEventMainThread(HourBarSelectedEvent event) {
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // A bar tap maps the entry's x back to a record. refreshSleepSummary then shows that
        // record with the daily or average layout chosen by its type.
        currentModel = getModelForEntry(e);
        refreshSleepSummary();
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Walks the chart's map in insertion order and returns the value whose position equals the
     * entry's x, so x = 2 gives the third record. An x past the end, or one that is not a whole
     * number, gives null.
     */
    private SleepRecord getModelForEntry(Entry e) {
        Iterator<? extends Map.Entry<String, ? extends SleepRecord>> it = sleepModelMap.entrySet().iterator();
        int count = 0;

        while (it.hasNext()) {
            Map.Entry<String, ? extends SleepRecord> entry = it.next();

            if (count == e.getX()) {
                return entry.getValue();
            }
            count++;
        }

        return null;
    }

    private void loadSleepGoals() {

        // Targets are normalised: a percent of 80 becomes 0.8, and an awake target of 60 becomes
        // 30. Zero or negative settings are clamped to 0.
        targetSleepHours = AppSettings.getInstance().getSleepTargetHours();
        sleepRatio = AppSettings.getInstance().getSleepPercent() / 100f;
        awakeRatio = AppSettings.getInstance().getAwakeTarget() / 2f;

        if (targetSleepHours <= 0)
            targetSleepHours = 0;
        if (sleepRatio <= 0)
            sleepRatio = 0f;
        if (awakeRatio <= 0)
            awakeRatio = 0f;
    }

    /**
     * Swaps the chart for the pager. When there is data, it copies the list into the adapter and
     * jumps to the last page.
     */
    private void refreshPages() {
        viewPager.setVisibility(View.VISIBLE);
        mBarChart.setVisibility(View.GONE);
        if (dayModels != null && dayModels.size() > 0) {
            pagerAdapter.updateModels(dayModels);
            pagerAdapter.notifyDataSetChanged();
            selectedIndex = dayModels.size() - 1;
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    /**
     * 刷新睡眠信息显示
     */
    private void refreshSleepSummary() {

        // The base getters give the figures for a daily record; the average types replace all four
        // with their average getters.
        int currentDeepMinutes = currentModel.getSleepDeepMinutes();
        int currentLightMinutes = currentModel.getSleepShallowMinutes();
        int currentTotalMinutes = currentModel.getSleepTotalMinutes();
        int currentAwakeMinutes = currentModel.getAwakeMinutes();

        long startTime = 0, endTime = 0;
        // Only SleepSummary supplies start and end times. Average records leave both at 0, which
        // sends showSleepTimes down its four-value branch.
        if (currentModel instanceof SleepSummary) {
            startTime = currentModel.getTimeMillis();
            endTime = ((SleepSummary) currentModel).getEndTimeMillis();
        } else if (currentModel instanceof WeeklySleepAverage) {
            WeeklySleepAverage averageModel = (WeeklySleepAverage) currentModel;
            currentDeepMinutes = averageModel.getAverageDeepMinutes();
            currentLightMinutes = averageModel.getAverageShallowMinutes();
            currentTotalMinutes = averageModel.getAverageTotalMinutes();
            currentAwakeMinutes = averageModel.getAverageAwakeMinutes();
        } else if (currentModel instanceof MonthlySleepAverage) {
            MonthlySleepAverage averageModel = (MonthlySleepAverage) currentModel;
            currentDeepMinutes = averageModel.getAverageDeepMinutes();
            currentLightMinutes = averageModel.getAverageShallowMinutes();
            currentTotalMinutes = averageModel.getAverageTotalMinutes();
            currentAwakeMinutes = averageModel.getAverageAwakeMinutes();
        }

        showSleepTimes(startTime, endTime, currentTotalMinutes,
                currentDeepMinutes, currentLightMinutes, currentAwakeMinutes);

    }

    /**
     * Creates one SleepBarFragment per daily summary through the fragment manager passed in, which
     * onCreate takes from getChildFragmentManager.
     */
    private class SleepPagerAdapter extends FragmentStatePagerAdapter {
        Context context;
        FragmentManager fragmentManager;
        List<SleepSummary> models;

        public SleepPagerAdapter(FragmentManager fm, Context context, List<SleepSummary> models) {
            super(fm);
            fragmentManager = fm;
            this.context = context;
            this.models = models;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged discard every page and rebuild
            // it, so refreshed data replaces the old pages instead of leaving earlier fragments in
            // place.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // With a single summary the pager has only position 0, so the date label and detail
            // are refreshed here when that page is created.
            if (models.size() == 1) {
                showDayInfo(position);
            }
            SleepBarFragment fragment = SleepBarFragment.newInstance(models.get(position));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Copies into the existing list rather than replacing it, so the list given to the
         * constructor stays the one that getCount and getItem read.
         */
        public void updateModels(List<SleepSummary> models) {
            if (this.models != null) {
                this.models.clear();
                this.models.addAll(models);
            } else {
                this.models = models;
            }
        }

        @Override
        public int getCount() {
            if (models != null) {
                return models.size();
            }
            return 0;
        }
    }
}
