/*
 * Supplies the step-history screens with data. Each public load method returns a cold RxJava
 * Observable whose work runs only when it is subscribed, reading the device id from AppSettings
 * and records for the "watch" source from StepRecordStore. Day, week and month models come back in
 * LinkedHashMaps, and their insertion order becomes the bar chart's x index in loadBarChartData;
 * loadEntryDetail maps a tapped entry's x back to the model at that position. Labels such as
 * today, last week or a month name come from comparing each model with the shared today and
 * yesterday fields, which the loaders reset when subscribed. saveShareImage captures the window at
 * once but writes the PNG only on subscription.
 */
package net.veltalio.watch.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.veltalio.watch.R;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.util.AppSettings;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.lib.widget.TitleBarLayout;
import net.veltalio.watch.model.DayStepModel;
import net.veltalio.watch.model.HourModel;
import net.veltalio.watch.model.MonthStepModel;
import net.veltalio.watch.model.StepModel;
import net.veltalio.watch.model.WeekStepModel;
import net.veltalio.watch.provider.StepRecordStore;

import rx.Observable;
import rx.Subscriber;

/**
 * A lazily created singleton, reached through getInstance. It reads the context field it inherits
 * rather than one it declares.
 */
public class StepDetailRepository extends BaseManager {


    /**
     * Set once by getInstance under the class lock and never cleared.
     */
    private static StepDetailRepository instance;


    /**
     * Start of the previous day and start of the current day. getDayLabel compares a model's noon
     * against them, and every loader except loadStepCounts and loadSummary recomputes both from
     * the clock on subscription, so labels follow the day the data was loaded rather than the day
     * the singleton was built.
     */
    Calendar yesterday;
    Calendar today;
    private static final boolean DEBUG = Logger.enabled;

    private static final String TAG = "a";



    /**
     * Private, so getInstance is the only way to obtain the object; yesterday and today get their
     * first values here from the current time.
     */
    private StepDetailRepository() {
        super();
        Calendar now = Calendar.getInstance();
        this.yesterday = DateUtils.previousDayStart(now);
        this.today = DateUtils.startOfDay(now);
    }

    /**
     * Turns on the decor view's drawing cache and hands back the cached bitmap of the whole
     * window. saveShareImage later destroys that cache and recycles the bitmap, so the result must
     * not be reused after that subscription ends.
     */
    private Bitmap captureDecorView(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        return decorView.getDrawingCache();

    }

    /**
     * Returns "this week", "last week", or a start–end date range for the model's year and
     * weekOfYear. Both year and week must match, since week numbers repeat every year.
     */
    private String getWeekLabel(WeekStepModel model) {
        Calendar ca = Calendar.getInstance();
        // The current week number is counted with Monday as the first day, and this and last week's
        // years come from StepRecordStore.weekYear, as the stored weeks' do.
        ca.setFirstDayOfWeek(Calendar.MONDAY);
        int cy = StepRecordStore.weekYear(ca);
        int cw = ca.get(Calendar.WEEK_OF_YEAR);
        // Cloned so that ca still holds the current week. Subtracting a week can cross into the
        // previous year, which is why the year of last week is looked up separately rather than
        // reusing cy.
        Calendar lastWeek = (Calendar) ca.clone();
        lastWeek.add(Calendar.WEEK_OF_YEAR, -1);
        int ly = StepRecordStore.weekYear(lastWeek);
        if (cy == model.year && cw == model.weekOfYear) {
            return context.getString(R.string.steper_detail_this_week);
        } else if (ly == model.year
                && lastWeek.get(Calendar.WEEK_OF_YEAR) == model.weekOfYear) {
            return context.getString(R.string.steper_detail_last_week);
        } else {
            return context.getString(R.string.steper_detail_week_date,
                    DateUtils.getWeekStartText(model.year, model.weekOfYear),
                    DateUtils.getWeekEndText(model.year, model.weekOfYear));
        }
    }

    /**
     * Picks "today", "yesterday" or a month.day text. It also has a side effect: a model for today
     * gets the live step count from AppSettings as its override total.
     */
    private String getDayLabel(DayStepModel model) {
        // Noon is used because it sits strictly between day starts. Noon of today is after today's
        // start; noon of yesterday is after yesterday's start but before today's. Any later day
        // also counts as today here, and any earlier day falls through to the numeric text.
        Calendar date = new GregorianCalendar(model.year, model.month, model.dayOfMonth, 12, 0);
        String txt;
        if (date.after(today)) { //今日
            model.setOverrideTotal(AppSettings.getInstance().getTodaySteps());
            txt = context.getString(R.string.steper_detail_today);
        } else if (date.before(today) && date.after(yesterday)) {
            txt = context.getString(R.string.steper_detail_yesterday);
        } else {
            // Integer addition runs before string concatenation here. For example, month 2 and
            // dayOfMonth 7 give 2+1 = 3 and then "3.7", because Calendar months count from zero.
            txt  = model.month+1 + "." + model.dayOfMonth;
        }
        return txt;
    }

    /**
     * String resources in Calendar month order, indexed directly by a zero-based model.month. A
     * month outside 0–11 would throw ArrayIndexOutOfBoundsException in getMonthLabel.
     */
    private static final int[] MONTH_NAMES = new int[]{
            R.string.clock_month_jan, R.string.clock_month_feb,
            R.string.clock_month_mar, R.string.clock_month_apr,
            R.string.clock_month_may, R.string.clock_month_jun,
            R.string.clock_month_jul, R.string.clock_month_aug,
            R.string.clock_month_sep, R.string.clock_month_oct,
            R.string.clock_month_nov, R.string.clock_month_dec};

    private String getMonthLabel(MonthStepModel model) {
        Calendar ca = Calendar.getInstance();
        int cy = ca.get(Calendar.YEAR);
        int cm = ca.get(Calendar.MONTH);
        Calendar lastMonth = (Calendar) ca.clone();
        // In January this rolls back to December of the previous year. A model with month 11 and
        // the year before the current one then gets the last-month label, because both fields of
        // lastMonth are compared.
        lastMonth.add(Calendar.MONTH, -1);
        if (cy == model.year && cm == model.month) {
            return context.getString(R.string.steper_detail_this_month);
        } else if (lastMonth.get(Calendar.YEAR) == model.year
                && lastMonth.get(Calendar.MONTH) == model.month) {
            return context.getString(R.string.steper_detail_last_month);
        } else {
            return context.getString(MONTH_NAMES[model.month]);
        }
    }

    /**
     * Check-and-create happens inside the class lock, so concurrent callers all receive the same
     * instance.
     */
    public static StepDetailRepository getInstance() {
        synchronized (StepDetailRepository.class) {
            if (instance == null) {
                instance = new StepDetailRepository();
            }
            return instance;
        }
    }

    /**
     * Builds one day's model on subscription. The model starts with an empty hour map and is
     * handed to StepRecordStore.initDayTotalSteps before it is emitted, so whatever that call sets
     * on the model or its map is what the subscriber sees. getDayLabel and loadHourDetail use that
     * map later.
     */
    public Observable<DayStepModel> loadDayDetail(final int year, final int month, final int day) {

        return  Observable.create(new Observable.OnSubscribe<DayStepModel>() {
            @Override
            public void call(Subscriber<? super DayStepModel> subscriber) {
                Calendar now = Calendar.getInstance();
                yesterday = DateUtils.previousDayStart(now);
                today = DateUtils.startOfDay(now);
                String deviceId = AppSettings.getInstance().getDeviceId();

                LinkedHashMap<String, HourModel> dayMap = new LinkedHashMap<>();
                DayStepModel dayStepModel = new DayStepModel(deviceId, deviceId, year, month, day);
                dayStepModel.setDayMap(dayMap);
                StepRecordStore.initDayTotalSteps(context, year, month, day, "watch", deviceId, dayStepModel);
                subscriber.onNext(dayStepModel);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits four values. They are AppSettings' live count for today, a fixed 0, the stored total
     * for the calendar day containing lastDiv, and the stored total for the given year, month and
     * day. Callers rely on these positions; lastDiv must not be null, because it goes straight
     * into Calendar.setTime.
     */
    public Observable<Integer[]> loadDayTotals(final int year, final int month, final int day, final Date lastDiv) {
        return Observable.create(new Observable.OnSubscribe<Integer[]>() {
            @Override
            public void call(Subscriber<? super Integer[]> subscriber) {
                Calendar now = Calendar.getInstance();
                yesterday = DateUtils.previousDayStart(now);
                today = DateUtils.startOfDay(now);
                String deviceId = AppSettings.getInstance().getDeviceId();
                int todayTotal = StepRecordStore.getTotalSteps(context, year, month, day, "watch", deviceId);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(lastDiv);
                int lastTotal = StepRecordStore.getTotalSteps(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), "watch", deviceId);
                subscriber.onNext(new Integer[]{AppSettings.getInstance().getTodaySteps(), 0, lastTotal, todayTotal});
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Must be called on the thread that owns the views, because the visibility changes and the
     * capture run immediately, before any subscription. The placeholder is shown and the content
     * and back button hidden only while the bitmap is taken, then all three are restored. Writing
     * the file is deferred to subscription.
     */
    public Observable<File> saveShareImage(final Activity activity, final TitleBarLayout titleBarLayout,
                                           final View shareImgPlaceHolder, final View ll_container) {
        shareImgPlaceHolder.setVisibility(View.VISIBLE);
        ll_container.setVisibility(View.INVISIBLE);
        titleBarLayout.setTitleStartButtonVisibility(View.INVISIBLE);
        final Bitmap bitmap = captureDecorView(activity);
        shareImgPlaceHolder.setVisibility(View.INVISIBLE);
        ll_container.setVisibility(View.VISIBLE);
        titleBarLayout.setTitleStartButtonVisibility(View.VISIBLE);
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                File dir = context.getExternalFilesDir("image");
                // Each save overwrites a single sport.png under the app's external "image"
                // directory, deleting any older copy first.
                File img = new File(dir, "sport.png");
                if (img.exists()) img.delete();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(img);
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    subscriber.onNext(img);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write removes the partly written file before the error reaches the
                    // subscriber, so a sport.png left behind comes from a completed save.
                    if (img.exists()) img.delete();
                    subscriber.onError(e);
                } finally {
                    activity.getWindow().getDecorView().destroyDrawingCache();
                    if (fos != null) {
                        try {
                            fos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    /**
     * Finds the model at the tapped entry's x position by walking the map in insertion order. This
     * matches how loadBarChartData assigned x values, so x 3 selects the fourth model. If no
     * position matches or the type is unknown, both "currentDateModel" and "key" are emitted as
     * null.
     */
    public Observable<HashMap<String, Object>> loadEntryDetail(final Entry entry, final LinkedHashMap<String, ? extends StepModel> modelsMap) {
        return Observable.create(new Observable.OnSubscribe<HashMap<String, Object>> () {
            @Override
            public void call(Subscriber<? super HashMap<String, Object>> subscriber) {
                HashMap<String, Object> map = new HashMap<>();
                int index = 0;
                StepModel curModel = null;
                for (Map.Entry<String, ? extends StepModel> e : modelsMap.entrySet()) {
                        if (index == entry.getX()) {
                            curModel = e.getValue();
                            break;
                        }
                        index++;
                }
                String key = null;
                if (curModel instanceof DayStepModel) {
                    key = getDayLabel((DayStepModel)curModel);
                } else if (curModel instanceof WeekStepModel) {
                    key = getWeekLabel((WeekStepModel)curModel);
                } else if (curModel instanceof MonthStepModel) {
                    key = getMonthLabel((MonthStepModel)curModel);
                }

                map.put("currentDateModel", curModel);
                map.put("key", key);
                subscriber.onNext(map);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The entry's data object is used as the key into the day's hour map. The emitted "key" is the
     * hour model's start hour and start minute, each passed through formatTwoDigits and joined by
     * a colon. An entry whose data matches no hour would make hourModel null and fail at the label
     * line.
     */
    public Observable<HashMap<String, Object>> loadHourDetail(final Entry entry, final DayStepModel dayStepModel) {
        return Observable.create(new Observable.OnSubscribe<HashMap<String, Object>> () {
            @Override
            public void call(Subscriber<? super HashMap<String, Object>> subscriber) {
                HashMap<String, Object> map = new HashMap<>();
                Object dayTime = entry.getData();
                HourModel hourModel = dayStepModel.getDayMap().get(dayTime);
                String key = CommonUtils.formatTwoDigits(hourModel.startHour) + ":"
                + CommonUtils.formatTwoDigits(hourModel.startMinute);
                map.put("currentHourModel", hourModel);
                map.put("key", key);
                subscriber.onNext(map);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Turns ordered models into one stacked bar per model, with walking steps and then running
     * steps as the two stack values. It emits the chart data, the x-axis labels, the last model,
     * its entry and its label. The map must not be empty, because entrys.getLast() throws
     * NoSuchElementException on an empty list.
     */
    public Observable<HashMap<String, Object>> loadBarChartData(final LinkedHashMap<String, ? extends StepModel> modelsMap) {
        return Observable.create(new Observable.OnSubscribe<HashMap<String, Object>> () {
            @Override
            public void call(Subscriber<? super HashMap<String, Object>> subscriber) {

                HashMap<String, Object> map = new HashMap<>();
                LinkedList<BarEntry> entrys = new LinkedList<>();
                List<String> xValues = new LinkedList<>();

                int index = 0;

                StepModel currentDateModel = null;
                String keyTime = null;
                for (Map.Entry<String, ? extends StepModel> e : modelsMap.entrySet()) {
                    String key;
                    StepModel model = e.getValue();
                    // Only the final model, the newest one if the store fills the map oldest
                    // first, becomes currentDateModel and keyTime. With three models that is the
                    // one at x 2, which is also the emitted "lastEntry".
                    if (modelsMap.size()-1 == index) {
                        currentDateModel = model;
                        if (model instanceof DayStepModel) {
                            keyTime = getDayLabel((DayStepModel)model);
                        } else if (model instanceof WeekStepModel) {
                            keyTime = getWeekLabel((WeekStepModel)model);
                        } else if (model instanceof MonthStepModel) {
                            keyTime = getMonthLabel((MonthStepModel)model);
                        }
                    }
                    if (model instanceof DayStepModel) {
                        key = getDayLabel((DayStepModel)model);
                    } else if (model instanceof WeekStepModel) {
                        key = getWeekLabel((WeekStepModel)model);
                    } else if (model instanceof MonthStepModel) {
                        key = getMonthLabel((MonthStepModel)model);
                    } else {
                        // Models of any other type fall back to their map key as the axis label,
                        // so every bar still has one.
                        key = e.getKey();
                    }
                    // The x value is the running index, not a date. loadEntryDetail depends on
                    // this to map taps back to models.
                    entrys.add(new BarEntry(index++, new float[]{model.getWalkStepCount(), model.getRunStepCount()}));
                    xValues.add(key);
                }

                List<IBarDataSet> dataSets = new ArrayList<>();
                BarDataSet barDataSet = new BarDataSet(entrys, null);
                // The two colours apply to the stack segments in order, walk first and run second,
                // matching the float array built for each entry.
                barDataSet.setColors(new int[]{context.getResources().getColor(R.color.step_walk_color), context.getResources().getColor(R.color.step_run_color)});
                barDataSet.setHighLightColor(context.getResources().getColor(R.color.step_walk_selector));
                barDataSet.setHighLightAlpha(120);
                barDataSet.setDrawValues(false);
                dataSets.add(barDataSet);
                BarData barData = new BarData(dataSets);
                // Bars sit one unit apart, so a width of 0.9 leaves a gap of 0.1 between
                // neighbours.
                barData.setBarWidth(0.9f);
                map.put("barData", barData);
                map.put("currentDateModel", currentDateModel);
                map.put("lastEntry", entrys.getLast());
                map.put("keyTime", keyTime);
                map.put("xValues", xValues);
                subscriber.onNext(map);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits the same label loadBarChartData would give the model, or null for a model that is not
     * a day, week or month.
     */
    public Observable<String> loadDateLabel(final StepModel model) {
        return Observable.create(new Observable.OnSubscribe<String> () {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String label = null;
                if (model instanceof DayStepModel) {
                    label = getDayLabel((DayStepModel)model);
                } else if (model instanceof WeekStepModel) {
                    label = getWeekLabel((WeekStepModel)model);
                } else if (model instanceof MonthStepModel) {
                    label = getMonthLabel((MonthStepModel)model);
                }
                subscriber.onNext(label);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Refreshes today and yesterday, then lets StepRecordStore fill an insertion-ordered month
     * map. That order carries through to the chart's x positions.
     */
    public Observable<LinkedHashMap<String, MonthStepModel>> loadMonths() {
        return Observable.create(new Observable.OnSubscribe<LinkedHashMap<String, MonthStepModel>> () {
            @Override
            public void call(Subscriber<? super LinkedHashMap<String, MonthStepModel>> subscriber) {
                Calendar now = Calendar.getInstance();
                yesterday = DateUtils.previousDayStart(now);
                today = DateUtils.startOfDay(now);
                String deviceId = AppSettings.getInstance().getDeviceId();
                LinkedHashMap<String, MonthStepModel> monthMap = new LinkedHashMap<>();
                StepRecordStore.loadMonthRecords(context, "watch", deviceId, monthMap);
                subscriber.onNext(monthMap);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Same pattern as loadMonths, but for weeks filled by StepRecordStore.loadWeekRecords.
     */
    public Observable<LinkedHashMap<String, WeekStepModel>> loadWeeks() {
        return Observable.create(new Observable.OnSubscribe<LinkedHashMap<String, WeekStepModel>> () {
            @Override
            public void call(Subscriber<? super LinkedHashMap<String, WeekStepModel>> subscriber) {
                Calendar now = Calendar.getInstance();
                yesterday = DateUtils.previousDayStart(now);
                today = DateUtils.startOfDay(now);
                String deviceId = AppSettings.getInstance().getDeviceId();
                LinkedHashMap<String, WeekStepModel> weekMap = new LinkedHashMap<>();
                StepRecordStore.loadWeekRecords(context, "watch", deviceId, weekMap);
                subscriber.onNext(weekMap);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Same pattern, with day models grouped by StepRecordStore.parseHistoryByDate into an ordered
     * map keyed by string.
     */
    public Observable<LinkedHashMap<String, DayStepModel>> loadDays() {
        return Observable.create(new Observable.OnSubscribe<LinkedHashMap<String, DayStepModel>> () {
            @Override
            public void call(Subscriber<? super LinkedHashMap<String, DayStepModel>> subscriber) {
                Calendar now = Calendar.getInstance();
                yesterday = DateUtils.previousDayStart(now);
                today = DateUtils.startOfDay(now);
                String deviceId = AppSettings.getInstance().getDeviceId();
                LinkedHashMap<String, DayStepModel> dayMap = new LinkedHashMap<>();
                StepRecordStore.parseHistoryByDate(context, "watch", deviceId, dayMap);
                subscriber.onNext(dayMap);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits a plain list from StepRecordStore.loadDayRecords rather than a keyed map. today and
     * yesterday are still refreshed, so day labels computed afterwards stay current.
     */
    public Observable<List<DayStepModel>> loadDayList() {
        return Observable.create(new Observable.OnSubscribe<List<DayStepModel>> () {
            @Override
            public void call(Subscriber<? super List<DayStepModel>> subscriber) {
                Calendar now = Calendar.getInstance();
                yesterday = DateUtils.previousDayStart(now);
                today = DateUtils.startOfDay(now);
                String deviceId = AppSettings.getInstance().getDeviceId();
                List<DayStepModel> records = StepRecordStore.loadDayRecords(context, "watch", deviceId);
                subscriber.onNext(records);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Passes the search-day count stored in AppSettings to StepRecordStore.stepRecord and emits
     * its array unchanged. It does not touch today or yesterday.
     */
    public Observable<Integer[]> loadStepCounts() {
        return Observable.create(new Observable.OnSubscribe<Integer[]> () {
            @Override
            public void call(Subscriber<? super Integer[]> subscriber) {
                String deviceId = AppSettings.getInstance().getDeviceId();
                int searchDays = AppSettings.getInstance().getSearchDays();
                Integer[] averageAndCount = StepRecordStore.stepRecord(context, "watch", deviceId, searchDays);
                subscriber.onNext(averageAndCount);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits the map that CommonUtils.getInstalledPackagesMap returns for the inherited context,
     * without reading any step records.
     */
    public Observable<HashMap<String, String>> loadSummary() {
        return Observable.create(new Observable.OnSubscribe<HashMap<String, String>> () {
            @Override
            public void call(Subscriber<? super HashMap<String, String>> subscriber) {
                subscriber.onNext(CommonUtils.getInstalledPackagesMap(context));
                subscriber.onCompleted();
            }
        });
    }

}
