/*
 * Reads and writes step rows in steper_record_table through the content resolver and folds them
 * into per-day, per-week and per-month summaries. New rows go through save, either from
 * saveIfAbsent for local records or from upDateRecord for server records; server records carry
 * int1 set to 1. loadStepRecords returns only rows whose int1 is still 0 and that are newer than a
 * given time. Each row is counted as five minutes of activity in the summaries. Day views need
 * initDayTotalSteps and then parseHourRecord on a model whose map and list are already set, which
 * is the order loadDayRecords uses.
 */
package net.veltalio.watch.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import net.veltalio.watch.lib.db.ProviderTable;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.model.DayStepModel;
import net.veltalio.watch.model.HourModel;
import net.veltalio.watch.model.MonthStepModel;
import net.veltalio.watch.model.StepRecord;
import net.veltalio.watch.model.WeekStepModel;

/**
 * All members are static, and each call opens and closes its own cursor, so the class keeps no
 * state between calls.
 */
public class StepRecordStore {
    private static final String TAG = "f";

    /**
     * Sums steper_count over the rows of one device and type for the given year, month and day,
     * leaving out rows stamped later than the current clock. A day with no rows gives 0.
     */
    public static int getTotalSteps(Context context, int year, int month, int day, String type, String mac) {
        String where = "type=? AND device_id=? AND year=? AND month=? AND day=? AND time<?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac), String.valueOf(year), String.valueOf(month),
                String.valueOf(day), String.valueOf(System.currentTimeMillis())};
        int totalSteps = 0;
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, where, whereArgs, "time ASC");
        while (cursor.moveToNext()) {
            totalSteps += cursor.getInt(cursor.getColumnIndex("steper_count"));
        }
        cursor.close();
        return totalSteps;
    }

    /**
     * Builds month summaries keyed by the year followed by CommonUtils.formatTwoDigits of the
     * month. It adds into the given map, or into a new one when the map is null, and returns that
     * map. Rows are read oldest first, and the change tracking below depends on that order.
     */
    public static LinkedHashMap<String, MonthStepModel> loadMonthRecords(Context context, String type, String mac, LinkedHashMap<String, MonthStepModel> monthModels) {
        String where = "type=? AND device_id=? AND time<?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac), String.valueOf(System.currentTimeMillis())};

        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, where, whereArgs, "time ASC");

        LinkedHashMap<String, MonthStepModel> map = monthModels == null ? new LinkedHashMap<String, MonthStepModel>() : monthModels;
        MonthStepModel monthStepModel;
        StringBuilder sb = new StringBuilder();
        // The last* values hold the previous row's date and minute. dayMap counts the days seen so
        // far for the month currently being filled.
        int lastYear = 0, lastMonth = 0, lastDays = 0, lastHour = 0, lastMin = 0;
        int year;
        int month;
        int days;
        int hours;
        int minutes;
        int dayMap = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        long currentTime = 0;
        String rowMac;
        String stepType;
        int steperCount;
        while (cursor.moveToNext()) {
            currentTime = cursor.getLong(cursor.getColumnIndex("time"));
            calendar.setTimeInMillis(currentTime);
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so a March row gets month 2 in both the key and the
            // model.
            month = calendar.get(Calendar.MONTH);
            days = calendar.get(Calendar.DAY_OF_MONTH);
            hours = calendar.get(Calendar.HOUR_OF_DAY);
            minutes = calendar.get(Calendar.MINUTE);
            sb.setLength(0);
            sb.append(year);
            sb.append(CommonUtils.formatTwoDigits(month));

            rowMac = cursor.getString(cursor.getColumnIndex("mac"));//获取的mac
            stepType = cursor.getString(cursor.getColumnIndex("steper_type"));
            steperCount = cursor.getInt(cursor.getColumnIndex("steper_count"));

            monthStepModel = map.get(sb.toString());
            // A new month starts with this row's steps and five minutes of run or walk time, and
            // any step type other than run counts as walking. dayMap resets so that active days
            // are counted from this month onward.
            if (monthStepModel == null) {
                if (TextUtils.equals(stepType, "run")) {
                    monthStepModel = new MonthStepModel(mac, rowMac, year, month);
                    monthStepModel.setRunStepCount(steperCount);
                    monthStepModel.setRunStepMinutes(5);
                } else {
                    monthStepModel = new MonthStepModel(mac, rowMac, year, month);
                    monthStepModel.setWalkStepMinutes(5);
                    monthStepModel.setWalkStepCount(steperCount);
                }
                map.put(sb.toString(), monthStepModel);
                dayMap = 0;
            } else {
                if (TextUtils.equals(stepType, "run")) {
                    monthStepModel.setRunStepCount(monthStepModel.getRunStepCount() + steperCount);
                    monthStepModel.setRunStepMinutes(monthStepModel.getRunStepMinutes() + 5);
                } else {
                    monthStepModel.setWalkStepMinutes(monthStepModel.getWalkStepMinutes() + 5);
                    monthStepModel.setWalkStepCount(monthStepModel.getWalkStepCount() + steperCount);
                }
            }

            // A change of calendar day from the previous row adds one active day. Example: rows on
            // the 3rd, the 3rd again and the 4th of one month give active days of 1, 1 and then 2.
            if (lastYear != year || lastMonth != month || lastDays != days) {
                dayMap += 1;
                monthStepModel.setActiveDays(dayMap);
            }
            // Active minutes grow by five only when the row's minute slot differs from the
            // previous row's. A run row and a walk row stamped in the same minute therefore add
            // five active minutes once, while the run and walk minutes above each still grow by
            // five.
            if (lastYear != year || lastMonth != month || lastDays != days || lastHour != hours || lastMin != minutes) {
                monthStepModel.setActiveMinutes(monthStepModel.getActiveMinutes() + 5);
                lastHour = hours;
                lastMin = minutes;
            }
            lastYear = year;
            lastMonth = month;
            lastDays = days;

        }
        cursor.close();
        return map;
    }

    /**
     * Returns one DayStepModel per stored day, oldest first. Each model is filled with hourly
     * buckets and merged activity periods by two further queries for that day.
     */
    public static List<DayStepModel> loadDayRecords(Context context, String type, String mac) {
        long currentTime = System.currentTimeMillis();
        // The selection text closes its parenthesis and carries a group by on the yyyymmdd column
        // inside the string. The loop below also skips any row that repeats the previous row's
        // date.
        String where = "type=? AND device_id=? AND time<?) group by (\"yyyymmdd\"";
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac), String.valueOf(currentTime)};
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, where, whereArgs, "time ASC");
        List<DayStepModel> days = new ArrayList<>();
        DayStepModel dayStepModel;
        int year, month, days1;
        int lastYear = 0, lastMonth = 0, lastDays = 0;
        //获取到最早的数据，
        while (cursor.moveToNext()) {
            year = cursor.getInt(cursor.getColumnIndex("year"));
            month = cursor.getInt(cursor.getColumnIndex("month"));
            days1 = cursor.getInt(cursor.getColumnIndex("day"));
            // Rows arrive in time order, so equal dates sit next to each other and only the first
            // row of each day is used.
            if (lastYear == year && lastMonth == month && lastDays == days1) {
                continue;
            } else {
                lastYear = year;
                lastMonth = month;
                lastDays = days1;

            }
            //初始化一天的数据
            LinkedHashMap<String, HourModel> hourMap = new LinkedHashMap<>();
            // The same mac is passed for both device arguments here.
            dayStepModel = new DayStepModel(mac, mac, year, month, days1);
            // The map and list must be set before the two calls below, which read them through
            // getDayMap and getDayList. parseHourRecord sets the day total again, over the same
            // rows.
            dayStepModel.setDayMap(hourMap);
            initDayTotalSteps(context, year, month, days1, type, mac, dayStepModel);
            dayStepModel.setDayList(new LinkedList<HourModel>());
            parseHourRecord(context, year, month, days1, type, mac, dayStepModel);
            days.add(dayStepModel);
        }
        cursor.close();
        return days;
    }

    /**
     * Returns, oldest first, the rows of one device and type whose int1 flag is still 0 and whose
     * time is after delayTime, each turned into a StepRecord.
     */
    public static List<StepRecord> loadStepRecords(Context context, String type, String mac, long delayTime) {
        String where = "type=? AND device_id=? AND int1=? AND time>?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac), "0", String.valueOf(delayTime)};

        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, where, whereArgs, "time ASC");

        List<StepRecord> stepHistories = new ArrayList<>();
        StepRecord stepHistoryModel;
        long timer;
        int steperCount;
        Calendar calendar;
        String stepType;
        while (cursor.moveToNext()) {

            timer = cursor.getLong(cursor.getColumnIndex("time"));
            // Times below one second after the epoch are treated as unset and skipped.
            if (timer < 1000L) {
                continue;
            }
            // A new calendar per row, so each StepRecord gets its own Calendar instance.
            calendar = new GregorianCalendar();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.setTimeInMillis(timer);

            steperCount = cursor.getInt(cursor.getColumnIndex("steper_count"));
            stepType = cursor.getString(cursor.getColumnIndex("steper_type"));
            stepHistoryModel = new StepRecord(mac, mac, calendar, steperCount, stepType);

            stepHistories.add(stepHistoryModel);
        }
        cursor.close();
        return stepHistories;
    }


    /**
     * Groups one day's rows into activity periods, reading them by time_serial_number from highest
     * to lowest. A row whose serial equals the previous one, or is one below it, extends the
     * current period instead of starting a new one. Each period begins as the row's time through
     * five minutes later. Example: serials 50, 49, 48 and 45 at 10:10, 10:05, 10:00 and 9:45 give
     * one period from 10:00 to 10:15 and another from 9:45 to 9:50.
     */
    public static DayStepModel parseHourRecord(Context context, int iYear, int iMonth, int iDays, String type, String mac, DayStepModel dayStepModel) {
        // The format builds column="?" pairs, and the replace strips the quotes so that each ?
        // stays a bind placeholder for whereArgs.
        String where = String.format("%s=\"%s\" AND %s=\"%s\" AND"
                        + " %s=\"%s\" AND %s=\"%s\" AND %s=\"%s\" AND %s<\"%s\"",
                "type", "?", "device_id", "?", "year", "?", "month", "?",
                "day", "?", "time", "?").replace("\"?\"", "?");
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac), String.valueOf(iYear), String.valueOf(iMonth),
                String.valueOf(iDays), String.valueOf(System.currentTimeMillis())};

        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, where, whereArgs, "time_serial_number DESC");
        int lastSerNum = -1;

        int serNum;
        int hours;
        int minutes;
        int steperCount;

        int year = iYear, month = iMonth, days = iDays;
        HourModel historyModel = null;
        Calendar calendar = new GregorianCalendar();
        int totalSteps = 0;
        while (cursor.moveToNext()) {
            serNum = cursor.getInt(cursor.getColumnIndex("time_serial_number"));
            hours = cursor.getInt(cursor.getColumnIndex("hour"));
            minutes = cursor.getInt(cursor.getColumnIndex("minute"));
            steperCount = cursor.getInt(cursor.getColumnIndex("steper_count"));
            totalSteps += steperCount;

            calendar.set(year, month, days, hours, minutes);
            // A lastSerNum of -1 means no period is open yet, so the first row always starts one.
            if (lastSerNum == -1) {
                // A period ends five minutes after the row's start and rolls into the next hour
                // when needed, so a row at 10:55 gives an end of 11:00.
                calendar.add(Calendar.MINUTE, 5);
                historyModel = new HourModel(hours, minutes, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                historyModel.setSteps(historyModel.getSteps() + steperCount);
                dayStepModel.getDayList().add(historyModel);
                lastSerNum = serNum;
            } else {
                // consecutive serial numbers are merged into the current period
                if (lastSerNum == serNum || --lastSerNum == serNum) {
                    // Rows come newest first, so a merged row moves the period's start back to
                    // that row's own start time and the end stays.
                    historyModel.startHour = hours;
                    // Only the start moves, so the period's end stays at five minutes after its
                    // newest row.
                    historyModel.startMinute = minutes;
                    historyModel.setSteps(historyModel.getSteps() + steperCount);
                } else {
                    // The decrement in the test above has already lowered lastSerNum, so it is
                    // reset to this row's serial here. In the merge branch, the lowered value
                    // already equals the row's serial, and the next row is compared against that
                    // value.
                    calendar.add(Calendar.MINUTE, 5);
                    historyModel = new HourModel(hours, minutes, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                    historyModel.setSteps(historyModel.getSteps() + steperCount);
                    dayStepModel.getDayList().add(historyModel);
                    lastSerNum = serNum;
                }

            }

        }
        cursor.close();
        // The day total covers every row read, whether it was merged into a period or not.
        dayStepModel.setOverrideTotal(totalSteps);
        return dayStepModel;
    }

    /**
     * When the table holds more than 20000 rows, this keeps roughly the newest 12000 by date.
     */
    public static void removeRecords(Context context) {
        int oldCount = countRecords(context);
        if (oldCount > 20000) {
            remove(context, 12000);
        }
    }

    /**
     * Sorts all rows by yyyymmdd, newest first, and reads the time of the row at index keepCount,
     * the first row past those kept. It then deletes every row stamped earlier than that time,
     * across all devices and types. With 15000 rows and a keepCount of 12000, the pivot is the
     * 12001st row. With 12000 rows or fewer, the move fails and nothing is deleted.
     */
    public static void remove(Context context, int keepCount) {
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, null, null,
                "yyyymmdd DESC");
        if (cursor.moveToPosition(keepCount)) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            cursor.close();


            // Rows are cut by time rather than by position, so rows on the pivot's own day that
            // are stamped before it are removed as well.
            String where = "time<?";
            context.getContentResolver().delete(ProviderTable.getContentUri("steper_record_table"), where, new String[]{String.valueOf(time)});
        }
        cursor.close();
    }

    /**
     * Records a step row that comes from the server. If a row with the same device, type, time and
     * step type exists, it is flagged with int1 set to 1 unless it is already flagged, and it
     * keeps its stored count. Otherwise a positive count is inserted as server data, and a count
     * of zero or less is dropped.
     */
    public static void upDateRecord(Context context, String type, String mac, long time, int steperCount, String steperType) {
        String where = "type=? AND device_id=? AND time=? AND steper_type=?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac), String.valueOf(time), String.valueOf(steperType)};
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, where, whereArgs, null);
        if (cursor.moveToFirst()) {
            int integer = cursor.getInt(cursor.getColumnIndex("int1"));
            cursor.close();
            if (integer == 1) {
                return;
            }
            updateRecord(context, type, mac, time, steperType);
            return;
        } else if (steperCount <= 0) {
            cursor.close();
            return;
        } else {
            cursor.close();
        }
        // The record's date fields come from a Monday-first calendar set to the given time.
        Calendar calendar = new GregorianCalendar();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(time);
        StepRecord stepRecord = new StepRecord(mac, mac, calendar, steperCount, steperType);
        stepRecord.setServerData(true);
        save(context, stepRecord);

    }

    /**
     * Sets int1 to 1 on the rows that match the same four fields upDateRecord looked up.
     */
    private static void updateRecord(Context context, String type, String mac, long time, String steperType) {
        String where = "type=? AND device_id=? AND time=? AND steper_type=?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac), String.valueOf(time), String.valueOf(steperType)};
        ContentValues values = new ContentValues();
        values.put("int1", 1);
        context.getContentResolver().update(ProviderTable.getContentUri("steper_record_table"), values, where, whereArgs);
    }

    /**
     * Inserts the record unless one of three checks hits, tried in this order with the first hit
     * stopping the rest. The checks are: a count of zero or less, a row with the same exact time
     * and step type, or a row covering the same minute with that step type.
     */
    public static void saveIfAbsent(Context context, StepRecord stepRecord) {
        if (stepRecord.stepCount <= 0 || existsExactly(context, stepRecord) || exists(context, stepRecord)) {
            return;
        }
        save(context, stepRecord);
    }

    /**
     * Returns two values: the average of the daily step sums, using integer division, and the
     * number of days whose sum reaches minManiaSteps. Example: daily sums of 3000, 8000 and 12000
     * with a threshold of 8000 give 7666 and 2. With no rows, both values are 0.
     */
    public static Integer[] stepRecord(Context context, String type, String mac, int minManiaSteps) {
        // As in loadDayRecords, the group by on yyyymmdd is carried inside the selection text, and
        // the projection sums steper_count per day. Unlike the loaders, there is no time bound
        // here.
        String where = "type=? AND device_id=?) group by (\"yyyymmdd\"";
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac)};
        Integer[] integers = new Integer[2];
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), new String[]{"sum(steper_count) "},
                where, whereArgs, "yyyymmdd ASC ");
        int dayCount = 0, manSameDayCount = 0, daySteps = 0;

        while (cursor.moveToNext()) {
            dayCount++;
            int steps = cursor.getInt(0);
            if (steps >= minManiaSteps) {//满步天数数量算上
                manSameDayCount++;
            }
            daySteps += steps;
        }
        cursor.close();
        if (dayCount != 0) {
            integers[0] = daySteps / dayCount;
        } else {
            integers[0] = 0;
        }
        integers[1] = manSameDayCount;
        return integers;
    }

    /**
     * Counts every row of the table, across all devices, by loading a full cursor.
     */
    public static int countRecords(Context context) {
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, null, null, null);
        int i = cursor.getCount();
        cursor.close();
        return i;
    }

    /**
     * The year a week is filed under: December days that fall in week 1 belong to the next year's
     * week 1.
     */
    public static int weekYear(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Example: with a Monday-first calendar, a late-December day whose week also holds the
        // first days of January reports week 1, so its year is raised by one.
        if (calendar.get(Calendar.WEEK_OF_YEAR) == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
            year += 1;
        }
        return year;
    }

    /**
     * Builds week summaries keyed by weekYear followed by CommonUtils.formatTwoDigits of
     * WEEK_OF_YEAR. It adds into and returns the given map, which must not be null. The counting
     * mirrors loadMonthRecords, with the week in place of the month and DAY_OF_WEEK in place of
     * the day.
     */
    public static LinkedHashMap<String, WeekStepModel> loadWeekRecords(Context context, String type, String mac, LinkedHashMap<String, WeekStepModel> monthModels) {
        String where = "type=? AND device_id=? AND time<?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac), String.valueOf(System.currentTimeMillis())};
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, where, whereArgs, "time ASC");
        WeekStepModel weekStepModel;
        StringBuilder sb = new StringBuilder();
        int lastYear = 0, lastMonth = 0, lastDays = 0, lastHour = 0, lastMin = 0;
        int year, days;
        int hours, minutes;
        int dayMap = 0;
        Calendar calendar = Calendar.getInstance();
        // Making Monday the first day decides which week a Sunday falls in. weekYear reads
        // WEEK_OF_YEAR from this same calendar.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        long currentTime = 0;
        String rowMac;
        String stepType;
        int steperCount;
        int weeks;
        while (cursor.moveToNext()) {
            currentTime = cursor.getLong(cursor.getColumnIndex("time"));
            calendar.setTimeInMillis(currentTime);
            year = weekYear(calendar);
            days = calendar.get(Calendar.DAY_OF_WEEK);
            hours = calendar.get(Calendar.HOUR_OF_DAY);
            minutes = calendar.get(Calendar.MINUTE);
            weeks = calendar.get(Calendar.WEEK_OF_YEAR);
            //以年周为主键
            sb.setLength(0);
            sb.append(year);
            sb.append(CommonUtils.formatTwoDigits(weeks));

            rowMac = cursor.getString(cursor.getColumnIndex("mac"));
            stepType = cursor.getString(cursor.getColumnIndex("steper_type"));
            steperCount = cursor.getInt(cursor.getColumnIndex("steper_count"));

            weekStepModel = monthModels.get(sb.toString());

            if (weekStepModel == null) {
                weekStepModel = new WeekStepModel(mac, rowMac, year, weeks);
                if (TextUtils.equals(stepType, "run")) {
                    weekStepModel.setRunStepCount(steperCount);
                    weekStepModel.setRunStepMinutes(5);
                } else {
                    weekStepModel.setWalkStepCount(steperCount);
                    weekStepModel.setWalkStepMinutes(5);
                }
                monthModels.put(sb.toString(), weekStepModel);
                dayMap = 0;
            } else {
                if (TextUtils.equals(stepType, "run")) {
                    weekStepModel.setRunStepCount(weekStepModel.getRunStepCount() + steperCount);
                    weekStepModel.setRunStepMinutes(weekStepModel.getRunStepMinutes() + 5);
                } else {
                    weekStepModel.setWalkStepCount(weekStepModel.getWalkStepCount() + steperCount);
                    weekStepModel.setWalkStepMinutes(weekStepModel.getWalkStepMinutes() + 5);
                }
            }

            // Here lastMonth holds the previous row's week. A change of year, week or weekday from
            // the previous row adds one active day, and dayMap was reset when this week's entry
            // was created.
            if (lastYear != year || lastMonth != weeks || lastDays != days) {
                dayMap += 1;
                weekStepModel.setActiveDays(dayMap);
            }
            if (lastYear != year || lastMonth != weeks || lastDays != days || lastHour != hours || lastMin != minutes) {
                weekStepModel.setActiveMinutes(weekStepModel.getActiveMinutes() + 5);
                lastHour = hours;
                lastMin = minutes;
            }
            lastYear = year;
            lastMonth = weeks;
            lastDays = days;

        }
        cursor.close();
        return monthModels;
    }

    /**
     * 初始化一天的数据
     */
    public static void initDayTotalSteps(Context context, int iYear, int iMonth, int iDays, String type, String mac, DayStepModel dayStepModel) {
        String where = String.format("%s=\"%s\" AND %s=\"%s\" AND"
                        + " %s=\"%s\" AND %s=\"%s\" AND %s=\"%s\" AND %s<\"%s\"",
                "type", "?", "device_id", "?",
                "year", "?", "month", "?", "day", "?", "time", "?").replace("\"?\"", "?");
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac), String.valueOf(iYear), String.valueOf(iMonth),
                String.valueOf(iDays), String.valueOf(System.currentTimeMillis())};
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, where, whereArgs, "time ASC");

        Calendar calendar = new GregorianCalendar();
        StringBuilder stringBuffer = new StringBuilder();
        HourModel hourModel;
        int hours, steperCount;
        String stepType;
        int minutes = 0;
        int totalSteps = 0;

        while (cursor.moveToNext()) {
            hours = cursor.getInt(cursor.getColumnIndex("hour"));
            steperCount = cursor.getInt(cursor.getColumnIndex("steper_count"));
            stepType = cursor.getString(cursor.getColumnIndex("steper_type"));

            minutes += 5;
            totalSteps += steperCount;
            calendar.set(iYear, iMonth, iDays, hours, 0);
            stringBuffer.setLength(0);
            stringBuffer.append(iYear);
            stringBuffer.append("-");
            stringBuffer.append(iMonth);
            stringBuffer.append("-");
            stringBuffer.append(iDays);
            stringBuffer.append("-");
            stringBuffer.append(hours);
            hourModel = dayStepModel.getDayMap().get(stringBuffer.toString());
            if (hourModel == null) {
                // The HourModel starts and ends at minute 0 of the row's hour, since it reads back
                // a calendar set to that hour.
                hourModel = new HourModel(hours, 0, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                dayStepModel.getDayMap().put(stringBuffer.toString(), hourModel);
                // Run rows continue early, so that only walk rows reach the walk total update at
                // the end of the loop.
                if (TextUtils.equals("run", stepType)) {
                    hourModel.setRunSteps(steperCount);
                    dayStepModel.setRunStepCount(dayStepModel.getRunStepCount() + steperCount);
                    continue;
                } else {
                    hourModel.setWalkSteps(steperCount);
                }
            } else {
                if (TextUtils.equals("run", stepType)) {
                    hourModel.setRunSteps(hourModel.getRunSteps() + steperCount);
                    dayStepModel.setRunStepCount(dayStepModel.getRunStepCount() + steperCount);
                    continue;
                } else {
                    hourModel.setWalkSteps(hourModel.getWalkSteps() + steperCount);
                }
            }
            dayStepModel.setWalkStepCount(dayStepModel.getWalkStepCount() + steperCount);

        }
        cursor.close();
        dayStepModel.setOverrideTotal(totalSteps);
        dayStepModel.setActiveMinutes(minutes);
    }

    /**
     * Returns true when any row shares the record's device, type, step type and calendar minute,
     * whatever its exact time. existsExactly matches on the exact timestamp instead.
     */
    public static boolean exists(Context context, StepRecord stepRecord) {
        String where = "type=? AND device_id=? AND year=? AND month=? AND day=? AND hour=? AND minute=? AND steper_type=?";
        String[] whereArgs = {String.valueOf(stepRecord.deviceType), String.valueOf(stepRecord.deviceId), String.valueOf(stepRecord.year),
                String.valueOf(stepRecord.month), String.valueOf(stepRecord.day), String.valueOf(stepRecord.hour),
                String.valueOf(stepRecord.minute), String.valueOf(stepRecord.stepType)};
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, where, whereArgs, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
        }
        return false;
    }

    /**
     * Fills the caller's map, keyed by the stored yyyymmdd text, with one DayStepModel per day.
     * Each model holds run and walk totals, five minutes per row of each type, and the count of
     * the latest row of each type. Rows come oldest first, so the last step values end up on each
     * day's latest run and walk rows.
     */
    public static void parseHistoryByDate(Context context, String type, String mac, LinkedHashMap<String, DayStepModel> dayStepModelHashMap) {
        String where = "type=? AND device_id=? AND time<?";
        String[] whereArgs = {String.valueOf(type), String.valueOf(mac), String.valueOf(System.currentTimeMillis())};
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"),
                null, where, whereArgs, "time ASC");

        DayStepModel dayStepModel;
        int lastYear = 0, lastMonth = 0, lastDays = 0, lastHour = 0, lastMin = 0;
        int year, days;
        int hours, minutes, months;
        Calendar calendar = Calendar.getInstance();
        String stepType;
        String deviceMac;
        int count;
        String macTime;
        while (cursor.moveToNext()) {
            year = cursor.getInt(cursor.getColumnIndex("year"));
            months = cursor.getInt(cursor.getColumnIndex("month"));
            deviceMac = cursor.getString(cursor.getColumnIndex("mac"));
            days = cursor.getInt(cursor.getColumnIndex("day"));
            hours = cursor.getInt(cursor.getColumnIndex("hour"));
            minutes = cursor.getInt(cursor.getColumnIndex("minute"));
            stepType = cursor.getString(cursor.getColumnIndex("steper_type"));
            count = cursor.getInt(cursor.getColumnIndex("steper_count"));
            macTime = cursor.getString(cursor.getColumnIndex("yyyymmdd"));
            calendar.set(year, months, days, hours, minutes);

            dayStepModel = dayStepModelHashMap.get(macTime);
            // A new day starts at five active minutes and records this row's slot, so the check
            // below does not add five again for the same row.
            if (dayStepModel == null) {
                dayStepModel = new DayStepModel(mac, deviceMac, year, months, days);
                dayStepModel.setActiveMinutes(5);
                dayStepModelHashMap.put(macTime, dayStepModel);
                if (TextUtils.equals("run", stepType)) {
                    dayStepModel.setLastRunSteps(count);
                    dayStepModel.setRunStepMinutes(5);
                    dayStepModel.setRunStepCount(count);
                } else {
                    dayStepModel.setLastWalkSteps(count);
                    dayStepModel.setWalkStepMinutes(5);
                    dayStepModel.setWalkStepCount(count);
                }
                lastYear = year;
                lastMonth = months;
                lastDays = days;
                lastHour = hours;
                lastMin = minutes;
            } else {
                if (TextUtils.equals("run", stepType)) {
                    dayStepModel.setLastRunSteps(count);
                    dayStepModel.setRunStepMinutes(dayStepModel.getRunStepMinutes() + 5);
                    dayStepModel.setRunStepCount(dayStepModel.getRunStepCount() + count);
                } else {
                    dayStepModel.setLastWalkSteps(count);
                    dayStepModel.setWalkStepMinutes(dayStepModel.getWalkStepMinutes() + 5);
                    dayStepModel.setWalkStepCount(dayStepModel.getWalkStepCount() + count);
                }
            }
            // Later rows add five active minutes only when their minute slot differs from the
            // previous row's. Example: a walk row and a run row at 9:00 followed by a walk row at
            // 9:05 give 10 active minutes, 10 walk minutes and 5 run minutes.
            if (lastYear != year || lastMonth != months || lastDays != days || lastHour != hours || lastMin != minutes) {
                dayStepModel.setActiveMinutes(dayStepModel.getActiveMinutes() + 5);
                lastYear = year;
                lastMonth = months;
                lastDays = days;
                lastHour = hours;
                lastMin = minutes;
            }
        }
        cursor.close();
    }

    /**
     * Writes one row from the record with a fixed cost_time of 5, plus the yyyymm, yyyymmdd and
     * yyyyww texts built from its fields; the loaders group and trim on yyyymmdd. int1 is 1 for
     * server data and 0 otherwise, and loadStepRecords and upDateRecord read that flag.
     */
    private static void save(Context context, StepRecord stepModel) {
        ContentValues values = new ContentValues();
        values.put("device_id", stepModel.deviceId);
        values.put("mac", stepModel.mac);

        values.put("year", stepModel.year);
        values.put("month", stepModel.month);
        values.put("day", stepModel.day);
        values.put("hour", stepModel.hour);
        values.put("minute", stepModel.minute);
        values.put("time", stepModel.timeMillis);
        values.put("type", stepModel.deviceType);

        values.put("week_of_day", stepModel.dayOfWeek);
        values.put("week_of_year", stepModel.weekOfYear);
        values.put("time_serial_number", stepModel.timeSerialNumber);

        values.put("steper_type", stepModel.stepType);
        values.put("steper_count", stepModel.stepCount);
        values.put("cost_time", 5);

        String yyyymm = String.valueOf(stepModel.year) + CommonUtils.formatTwoDigits(stepModel.month);
        if (!TextUtils.isEmpty(yyyymm)) {
            values.put("yyyymm", yyyymm);
        }
        String yyyymmdd = String.valueOf(stepModel.year) + CommonUtils.formatTwoDigits(stepModel.month) + CommonUtils.formatTwoDigits(stepModel.day);
        if (!TextUtils.isEmpty(yyyymmdd)) {
            values.put("yyyymmdd", yyyymmdd);
        }
        String yyyyww = String.valueOf(stepModel.year) + CommonUtils.formatTwoDigits(stepModel.weekOfYear);
        if (!TextUtils.isEmpty(yyyyww)) {
            values.put("yyyyww", yyyyww);
        }

        values.put("int1", stepModel.isServerData() ? 1 : 0);
        context.getContentResolver().insert(ProviderTable.getContentUri("steper_record_table"), values);
    }

    /**
     * Returns true when a row has the same device type, device id, exact time in milliseconds and
     * step type.
     */
    private static boolean existsExactly(Context context, StepRecord stepRecord) {
        String where = "type=? AND device_id=? AND time=? AND steper_type=?";
        String[] whereArgs = {String.valueOf(stepRecord.deviceType), String.valueOf(stepRecord.deviceId), String.valueOf(stepRecord.timeMillis),
                String.valueOf(stepRecord.stepType)};
        Cursor cursor = context.getContentResolver().query(ProviderTable.getContentUri("steper_record_table"), null, where, whereArgs, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
        }
        return false;
    }

}
