/*
 * Turns stored sleep records into labelled stacked bar chart data. One shared instance is created
 * lazily. It loads daily, weekly or monthly records from SleepRecordManager for the device serial
 * in AppSettings, each through an Observable that does its work only when subscribed. Each loader
 * first resets the todayStart and yesterdayStart fields, which formatDayLabel later reads when
 * buildBarChart turns a loaded map into bars and axis labels, so day labels follow the date of the
 * most recent load or of construction. buildBarChart emits one map holding the chart data, the
 * last record, the last bar and the label list.
 */
package net.veltalio.watch.account;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.veltalio.watch.R;
import net.veltalio.watch.model.WeeklySleepAverage;
import net.veltalio.watch.model.MonthlySleepAverage;
import net.veltalio.watch.model.SleepRecord;
import net.veltalio.watch.model.SleepSummary;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.provider.SleepRecordManager;

import rx.Observable;
import rx.Subscriber;

public class SleepChartRepository extends BaseManager {

    private static final String TAG = "";
    private static final boolean DEBUG = Logger.enabled;
    private static SleepChartRepository instance;

    /**
     * String resources indexed by the zero-based Calendar month, so index 0 is January and index
     * 11 is December; formatMonthLabel needs model months in the range 0 to 11.
     */
    private static final int[] MONTH_NAMES = {
            R.string.clock_month_jan, R.string.clock_month_feb, R.string.clock_month_mar, R.string.clock_month_apr, R.string.clock_month_may, R.string.clock_month_jun,
            R.string.clock_month_jul, R.string.clock_month_aug, R.string.clock_month_sep, R.string.clock_month_oct, R.string.clock_month_nov, R.string.clock_month_dec
    };

    /**
     * Day boundaries shared by the loaders and formatDayLabel; they are reset from the current
     * time at construction and at the start of each loader's subscribe, but not when buildBarChart
     * runs.
     */
    Calendar yesterdayStart;
    Calendar todayStart;

    private SleepChartRepository() {
        Calendar calendar = Calendar.getInstance();
        yesterdayStart = DateUtils.previousDayStart(calendar);
        todayStart = DateUtils.startOfDay(calendar);
    }

    /**
     * Creates the instance under the class lock, so concurrent first calls still get the same
     * object.
     */
    public static SleepChartRepository getInstance() {
        synchronized (SleepChartRepository.class) {
            if (instance == null) {
                instance = new SleepChartRepository();
            }
            return instance;
        }
    }

    /**
     * Builds the last minute of the record's day, 23:59, so that comparing it with the
     * start-of-day boundaries tells which day the record belongs to.
     */
    private String formatDayLabel (final SleepSummary model) {
        Calendar currentDay = new GregorianCalendar(model.getYear(), model.getMonth(), model.getDayOfMonth(), 23, 59);
        // Any day whose 23:59 falls after todayStart gets the today label, and that includes later
        // days.
        if (currentDay.after(todayStart)) {
            return context.getString(R.string.steper_detail_today);
        } else if (currentDay.before(todayStart) && currentDay.after(yesterdayStart)) {
            return context.getString(R.string.steper_detail_yesterday);
        } else {
            // Calendar months are zero-based, and the int sum is evaluated before the string join
            // because the expression runs left to right, so month 2, day 5 gives 3.5.
            String modelKey = model.getMonth() + 1 + "." + model.getDayOfMonth();
            return modelKey;
        }
    }

    /**
     * The first check compares the month field alone; the last-month check compares both year and
     * month, and anything else falls back to the month's name.
     */
    private String formatMonthLabel(final MonthlySleepAverage model) {
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        if (thisMonth == model.getMonth()) {
            return context.getString(R.string.steper_detail_this_month);
        }
        // Subtracting one month also rolls the year back, so in January this gives December of the
        // previous year, which the year comparison then matches.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        if (lastMonth.get(Calendar.YEAR) == model.getYear()
                && lastMonth.get(Calendar.MONTH) == model.getMonth()) {
            return context.getString(R.string.steper_detail_last_month);
        } else {
            return context.getString(MONTH_NAMES[model.getMonth()]);
        }
    }

    /**
     * Returns this week, last week, or a start-to-end date range for any older week.
     */
    private String formatWeekLabel(final WeeklySleepAverage model) {
        Calendar now = Calendar.getInstance();
        // Monday-first weeks decide which WEEK_OF_YEAR now falls in, and the clone below inherits
        // this setting, so both comparisons use the same week rule.
        now.setFirstDayOfWeek(Calendar.MONDAY);
        int thisYear = now.get(Calendar.YEAR);
        int thisWeek = now.get(Calendar.WEEK_OF_YEAR);
        // Cloning leaves now unchanged; adding -1 week moves the year back too when now is in week
        // 1.
        Calendar lastWeek = (Calendar) now.clone();
        lastWeek.add(Calendar.WEEK_OF_YEAR, -1);
        if (thisYear == model.getYear() && thisWeek == model.getWeekOfYear()) {
            return context.getString(R.string.steper_detail_this_week);
        } else if (lastWeek.get(Calendar.YEAR) == model.getYear()
                && lastWeek.get(Calendar.WEEK_OF_YEAR) == model.getWeekOfYear()) {
            return context.getString(R.string.steper_detail_last_week);
        } else {
            // Older weeks show a range whose start and end text DateUtils builds from the model's
            // year and week.
            String weekStart = DateUtils.getWeekStartText(model.getYear(), model.getWeekOfYear());
            String weekEnd = DateUtils.getWeekEndText(model.getYear(), model.getWeekOfYear());
            return context.getString(R.string.steper_detail_week_date, weekStart, weekEnd);
        }
    }

    /**
     * Emits the single summary for the given date once per subscription, then completes; no query
     * runs until something subscribes.
     */
    public Observable<SleepSummary> loadDailyStats(final int year, final int month, final int day) {
        return Observable.create(new Observable.OnSubscribe<SleepSummary>() {
            @Override
            public void call(Subscriber<? super SleepSummary> subscriber) {
                // The boundaries are reset here so that formatDayLabel, run later by
                // buildBarChart, compares against the date at load time.
                Calendar calendar = Calendar.getInstance();
                yesterdayStart = DateUtils.previousDayStart(calendar);
                todayStart = DateUtils.startOfDay(calendar);

                String deviceId = AppSettings.getInstance().getSn();
                subscriber.onNext(SleepRecordManager.getDailySleep(context, deviceId, "watch", year, month, day));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Walks the map in insertion order and gives each record its position, 0, 1, 2 and so on, as
     * its x value, so bar x values line up with xValues indexes. Summaries and weekly or monthly
     * averages become stacked bars of shallow then deep minutes. A record of any other type only
     * adds its map key as a label and gets no bar.
     */
    public Observable<HashMap<String, Object>> buildBarChart(final LinkedHashMap< String, ? extends SleepRecord > resultMap){
        return Observable.create(new Observable.OnSubscribe<HashMap<String, Object>>() {
            @Override
            public void call(Subscriber<? super HashMap<String, Object>> subscriber) {
                HashMap<String, Object> objectHashMap = new HashMap<>();
                LinkedList<BarEntry> lineList = new LinkedList<BarEntry>();
                LinkedList<String> xValueList = new LinkedList();
                SleepRecord currentDateModel = null;
                int inx = 0;
                for (Map.Entry<String, ? extends SleepRecord> entry : resultMap.entrySet()) {
                    SleepRecord model = entry.getValue();
                    String lineValue;
                    // The record at index size - 1 is kept as currentDateModel; with three
                    // entries, that is the one at inx 2.
                    if (resultMap.size() - 1 == inx){
                        currentDateModel = model;
                    }
                    if (model instanceof  SleepSummary) {
                        lineValue = formatDayLabel((SleepSummary) model);
                        // The stack order, shallow then deep, matches the two colours set below.
                        BarEntry barEntry = new BarEntry(inx, new float[] {model.getSleepShallowMinutes(), model.getSleepDeepMinutes()});
                        lineList.add(barEntry);
                    } else if (model instanceof  MonthlySleepAverage) {
                        lineValue = formatMonthLabel((MonthlySleepAverage) model);
                        BarEntry barEntry = new BarEntry(inx, new float[] {((MonthlySleepAverage)model).getAverageShallowMinutes(), ((MonthlySleepAverage)model).getAverageDeepMinutes()});
                        lineList.add(barEntry);
                    } else if (model instanceof  WeeklySleepAverage) {
                        lineValue = formatWeekLabel((WeeklySleepAverage)model);
                        BarEntry barEntry = new BarEntry(inx, new float[] {((WeeklySleepAverage)model).getAverageShallowMinutes(), ((WeeklySleepAverage)model).getAverageDeepMinutes()});
                        lineList.add(barEntry);
                    } else {
                        lineValue = entry.getKey();
                    }
                    xValueList.add(lineValue);
                    ++inx;
                }
                // The data set has no label, and its colours apply to the stack segments in order:
                // light sleep first, deep sleep second.
                BarDataSet barDataSet = new BarDataSet(lineList, null);
                int[] colors = {context.getResources().getColor(R.color.light_sleep_nor_color), context.getResources().getColor(R.color.deep_sleep_nor_color)};
                barDataSet.setColors(colors);
                barDataSet.setHighLightColor(context.getResources().getColor(R.color.deep_sleep_sel_color));
                // An alpha of 160 out of 255 keeps the highlighted bar partly see-through.
                barDataSet.setHighLightAlpha(160);
                barDataSet.setDrawValues(false);

                List<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(barDataSet);

                BarData barData = new BarData(dataSets);

                // Bars sit at whole x values, so a width of 0.9 leaves a gap of 0.1 between
                // neighbours.
                float barWidth = 0.9F;

                barData.setBarWidth(barWidth);
                // Callers read the result by the keys barData, currentDateModel, lastEntry and
                // xValues.
                objectHashMap.put("barData", barData);
                objectHashMap.put("currentDateModel", currentDateModel);

                // getLast needs at least one bar. If the map is empty, or holds no summary or
                // average records, it throws NoSuchElementException and nothing is emitted.
                objectHashMap.put("lastEntry", lineList.getLast());

                objectHashMap.put("xValues", xValueList);
                subscriber.onNext(objectHashMap);

                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits the map of monthly averages once per subscription, then completes.
     */
    public Observable<LinkedHashMap<String, MonthlySleepAverage>> getMonthlyStats() {
        return Observable.create(new Observable.OnSubscribe<LinkedHashMap<String, MonthlySleepAverage>>() {
            @Override
            public void call(Subscriber<? super LinkedHashMap<String, MonthlySleepAverage>> subscriber) {
                Calendar calendar = Calendar.getInstance();
                yesterdayStart = DateUtils.previousDayStart(calendar);
                todayStart = DateUtils.startOfDay(calendar);

                String deviceId = AppSettings.getInstance().getSn();
                subscriber.onNext(SleepRecordManager.getMonthlySummaries(context, "watch", deviceId));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits the map of weekly averages in the same way, ready to be passed to buildBarChart.
     */
    public Observable<LinkedHashMap<String, WeeklySleepAverage>> getWeeklyStats() {
        return Observable.create(new Observable.OnSubscribe<LinkedHashMap<String, WeeklySleepAverage>>() {
            @Override
            public void call(Subscriber<? super LinkedHashMap<String, WeeklySleepAverage>> subscriber) {
                Calendar calendar = Calendar.getInstance();
                yesterdayStart = DateUtils.previousDayStart(calendar);
                todayStart = DateUtils.startOfDay(calendar);

                String deviceId = AppSettings.getInstance().getSn();
                subscriber.onNext(SleepRecordManager.getWeeklySummaries(context, "watch", deviceId));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits the map of per-day summaries, which buildBarChart accepts as its input.
     */
    public Observable<LinkedHashMap<String, SleepSummary>> getDailyStats() {
        return Observable.create(new Observable.OnSubscribe<LinkedHashMap<String, SleepSummary>>() {
            @Override
            public void call(Subscriber<? super LinkedHashMap<String, SleepSummary>> subscriber) {
                Calendar calendar = Calendar.getInstance();
                yesterdayStart = DateUtils.previousDayStart(calendar);
                todayStart = DateUtils.startOfDay(calendar);

                String deviceId = AppSettings.getInstance().getSn();
                subscriber.onNext(SleepRecordManager.getDailySleepMap(context, "watch", deviceId));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits the per-day summaries as a list rather than a keyed map, so the result can't be passed
     * to buildBarChart directly.
     */
    public Observable<List<SleepSummary> > getDailyList() {
        return Observable.create(new Observable.OnSubscribe<List<SleepSummary> >() {
            @Override
            public void call(Subscriber<? super List<SleepSummary>> subscriber) {
                Calendar calendar = Calendar.getInstance();
                yesterdayStart = DateUtils.previousDayStart(calendar);
                todayStart = DateUtils.startOfDay(calendar);

                String deviceId = AppSettings.getInstance().getSn();
                subscriber.onNext(SleepRecordManager.getSleepDays(context, "watch", deviceId));
                subscriber.onCompleted();
            }
        });
    }

}
