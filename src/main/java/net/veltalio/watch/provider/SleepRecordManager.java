/*
 * Stores raw sleep segments (a type such as "shallow" or "deep", a start time and a length in
 * minutes) in sleep_record_table and rolls them up into days, weeks, months and JSON.
 * saveSleepRecord inserts a row only after recordExists finds no near-duplicate, and trimRecords
 * keeps the table bounded. Readers query rows in ascending time and label each one with the date
 * of its time plus 12 hours, so one night falls on a single day named for the morning it ends.
 * Days with under 60 total minutes are dropped. buildSleepDays feeds the weekly and monthly
 * averages, while getSleepDays and getDailySleep build segment lists through createDaySleep and
 * mergeSegment.
 */
package net.veltalio.watch.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.veltalio.watch.lib.db.ProviderTable;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.model.WeeklySleepAverage;
import net.veltalio.watch.model.MonthlySleepAverage;
import net.veltalio.watch.model.SleepRecord;
import net.veltalio.watch.model.SleepSegment;
import net.veltalio.watch.model.SleepSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepRecordManager extends BaseManager {
	private static final String TAG = "d";

	/** 睡眠行为，浅睡 **/
	private static final String SLEEP_SHALLOW = "shallow";
	/** 睡眠行为，深睡 **/
	private static final String SLEEP_DEEP = "deep";
	/**
	 * 在清理时，保留1.2万条数据
	 **/
	private static final int SAVE_RECORD_NUM = 12000;
	/** 2分钟 **/
	private static final int SPLIT_WEEK_MILLIS = 2 * 60 * 1000;

	/**
	 * 按睡眠质量和段数汇总平均值
	 * 
	 * @param context
	 * @return
	 */
	public static LinkedHashMap<String, MonthlySleepAverage> getMonthlySummaries(
			Context context, String deviceType, String deviceId) {
		// Days come from buildSleepDays, so days under 60 minutes are already gone. The key joins
		// the year with the two-digit month, so 2024 with month 3 gives "202403". The
		// first day for a key seeds the averages. Later days raise the sample count and then
		// update them.
		List<SleepSummary> sleeps = buildSleepDays(context, deviceType,
				deviceId);
		// A LinkedHashMap keeps insertion order, and the days arrive in ascending time, so the
		// months come out oldest first.
		LinkedHashMap<String, MonthlySleepAverage> monthlyAverages = new LinkedHashMap<String, MonthlySleepAverage>();

		for (int i = 0; i < sleeps.size(); i++) {
			SleepSummary day = sleeps.get(i);

			String key = String.valueOf(day.getYear())
					+ CommonUtils
							.formatTwoDigits(day.getMonth());
			MonthlySleepAverage avg = monthlyAverages.get(key);
			if (avg == null) {
				avg = new MonthlySleepAverage(deviceId, deviceType,
						day.getYear(), day.getMonth());
				avg.setAverageShallowMinutes(day.getSleepShallowMinutes());// 赋值深睡，浅睡,清醒时间
				avg.setAverageDeepMinutes(day.getSleepDeepMinutes());
				avg.setAverageAwakeMinutes(day.getAwakeMinutes());
				avg.setAverageTotalMinutes(day.getSleepTotalMinutes());

				monthlyAverages.put(key, avg);
			} else {
				avg.incrementSampleCount();
				avg.updateAverageShallowMinutes(day.getSleepShallowMinutes());
				avg.updateAverageDeepMinutes(day.getSleepDeepMinutes());
				avg.updateAverageAwakeMinutes(day.getAwakeMinutes());
				avg.updateAverageTotalMinutes(day.getSleepTotalMinutes());
			}
		}

		return monthlyAverages;
	}

	/**
	 * 获取指定时间之后的睡眠数据，按月分组，每月内按天组成JSON
	 * 
	 * @param context
	 * @param deviceType
	 * @param deviceId
	 * @param lastTime
	 *            更新的最后时间
	 * @return
	 * @throws JSONException
	 */
	public static List<JSONArray> getSleepJsonSince(Context context,
			String deviceType, String deviceId, long lastTime)
			throws JSONException {
		// Only rows strictly after lastTime are returned, so passing the time of the last upload
		// skips rows that were already sent.
		String where = "device_type=? AND device_id=? AND time>?";
		String[] whereArgs = new String[] { String.valueOf(deviceType),
				String.valueOf(deviceId), String.valueOf(lastTime) };

		Cursor cs = context.getContentResolver().query(
				ProviderTable.getContentUri("sleep_record_table"), null, where,
				whereArgs, "time ASC");

		// Each element holds one calendar month of days. Unlike the other readers here, this
		// grouping uses the raw time with no 12-hour shift.
		List<JSONArray> hourArray = new ArrayList<JSONArray>();
		String keyYear = "";
		String keyDay = "";

		Calendar c = Calendar.getInstance();
		while (cs.moveToNext()) {
			long time = cs.getLong(cs
					.getColumnIndex("time"));
			c.setTimeInMillis(time);
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so March gives 2 here and in every other key built in
			// this class.
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			String yyyymm = String.valueOf(year)
					+ CommonUtils.formatTwoDigits(month);
			String yyyymmdd = String.valueOf(year)
					+ CommonUtils.formatTwoDigits(month)
					+ CommonUtils.formatTwoDigits(day);

			int mins = cs
					.getInt(cs
							.getColumnIndex("sleep_ttime"));
			String type = cs
					.getString(cs
							.getColumnIndex("sleep_type"));
			JSONArray sa;
			// Rows are ascending, so a month key that differs from the previous row's always
			// starts a new month array, and no month appears twice.
			if (TextUtils.isEmpty(keyYear) || !TextUtils.equals(keyYear, yyyymm)) {
				sa = new JSONArray();
				hourArray.add(sa);
				keyYear = yyyymm;
			} else {
				sa = hourArray.get(hourArray.size() - 1);
			}
			JSONObject jo;
			JSONArray o2s;
			// yyyymmdd contains the month, so a new month always fails this check too. That keeps
			// each day object inside the month array created just above.
			if (TextUtils.isEmpty(keyDay) || !TextUtils.equals(keyDay, yyyymmdd)) {
				jo = new JSONObject();
				o2s = new JSONArray();
				jo.put("device_id", deviceId);
				// start_tm is the time of the first row of that day and is not updated afterwards.
				jo.put("start_tm", time);

				jo.put("living_status", o2s);

				sa.put(jo);
				keyDay = yyyymmdd;
			} else {
				jo = sa.getJSONObject(sa.length() - 1);
				o2s = jo.getJSONArray("living_status");
			}
			JSONObject status = new JSONObject();
			status.put("time", time);

			// Types other than shallow and deep get no "type" key in their status object.
			if (TextUtils.equals(SLEEP_SHALLOW, type)) {
				status.put("type", 0);
			} else if (TextUtils.equals(SLEEP_DEEP, type)) {
				status.put("type", 1);
			}
			// Converts minutes to milliseconds in int arithmetic; 30 minutes gives 1800000.
			int duraton = mins * 60 * 1000;
			status.put("duration", duraton);
			// end_tm is overwritten on every row, so it ends up as the last row's time plus its
			// duration.
			jo.put("end_tm",time+duraton);

			o2s.put(status);
		}
		cs.close();
		return hourArray;
	}

	/**
	 * 只查询1天的睡眠数据。
	 * 
	 * @param context
	 * @param deviceId
	 * @param deviceType
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static SleepSummary getDailySleep(Context context, String deviceId,
			String deviceType, int year, int month, int day) {

		SleepSummary day1 = null;
		Calendar calendar = Calendar.getInstance();
		// month follows Calendar's zero-based numbering, and the fields below MILLISECOND are set
		// to 0.
		calendar.set(year, month, day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// The window runs from noon of the previous day to noon of the requested day. Shifted by
		// 12 hours, that span is exactly the requested date; for day 10 it takes rows from 12:00
		// on the 9th up to, but not including, 12:00 on the 10th.
		long timeSelect = calendar.getTimeInMillis() - 12 * 60 * 60 * 1000;
		// The last bound also drops any row whose time is later than the current moment.
		String where = "device_id=? AND device_type=? AND time>=? AND time<? AND time<?";
		String[] whereArgs = new String[] { String.valueOf(deviceId),
				String.valueOf(deviceType), String.valueOf(timeSelect),
				String.valueOf(timeSelect + 24 * 60 * 60 * 1000),
				String.valueOf(System.currentTimeMillis()) };

		Cursor cs = context.getContentResolver().query(
				ProviderTable.getContentUri("sleep_record_table"), null, where,
				whereArgs, "time ASC");
		while (cs.moveToNext()) {
			long time = cs.getLong(cs
					.getColumnIndex("time"));
			calendar.setTimeInMillis(time);

			// Hour and minute are read before the shift, so each segment keeps its real clock
			// time.
			int minute = calendar.get(Calendar.MINUTE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);

			calendar.setTimeInMillis(time + 12 * 60 * 60 * 1000);// 更新实际日期
			int y = calendar.get(Calendar.YEAR);
			int mth = calendar.get(Calendar.MONTH);
			int d = calendar.get(Calendar.DATE);

			int mins = cs
					.getInt(cs
							.getColumnIndex("sleep_ttime"));
			String type = cs
					.getString(cs
							.getColumnIndex("sleep_type"));

			// The first row creates the summary, and every later row is merged into it in time
			// order.
			if (day1 == null) {
				day1 = createDaySleep(deviceType, deviceId, time, y, mth, d, hour,
						minute, mins, type);
			} else {
				mergeSegment(day1, time, y, mth, d, hour, minute, mins, type);
			}
		}
		cs.close();
		// Returns null both when there are no rows and when the total is under 60 minutes.
		if (day1 == null || day1.getSleepTotalMinutes() < 60) {
			return null;
		}

		return day1;
	}

	/**
	 * 用第一段睡眠数据创建一天的睡眠汇总
	 * 
	 * @param deviceType
	 * @param deviceId
	 * @param time
	 * @param year
	 * @param mth
	 * @param d
	 * @param hour
	 * @param minute
	 * @param minutes
	 * @param type
	 * @return
	 */
	private static SleepSummary createDaySleep(String deviceType,
			String deviceId, long time, int year, int mth, int d, int hour,
			int minute, int minutes, String type) {
		SleepSummary day = new SleepSummary(deviceId, deviceType, year, mth, d);
		if (TextUtils.equals(SLEEP_SHALLOW, type)) {
			day.setSleepShallowMinutes(minutes);
		} else if (TextUtils.equals(SLEEP_DEEP, type)) {
			day.setSleepDeepMinutes(minutes);
		}
		// Every type adds to the total, but only shallow or deep also sets its own field.
		day.setSleepTotalMinutes(day.getSleepTotalMinutes() + minutes);
		List<SleepSegment> segments = new ArrayList<SleepSegment>();
		day.setSegments(segments);
		segments.add(new SleepSegment(hour, minute, minutes, type, time));
		return day;
	}

	/**
	 * 记录过多时只保留最新的睡眠数据
	 * 
	 * @param context
	 */
	public static void trimRecords(Context context) {
		int total = getRecordCount(context);
		// Trimming happens only above 20000 rows. For example, 20001 rows are cut to about 12000,
		// while 20000 rows are left as they are.
		if (total > 20000) {
			deleteRecordsBeyond(context, SAVE_RECORD_NUM);
		}
	}

	/**
	 * 删除最新的count条之前的数据。
	 * 
	 * @param context
	 * @param count
	 */
	private static void deleteRecordsBeyond(Context context, int count) {
		Cursor cs = context.getContentResolver().query(
				ProviderTable.getContentUri("sleep_record_table"), null, null,
				null, "time DESC");
		// With newest first, position count is the (count+1)th newest row. If the table has count
		// rows or fewer, the move fails and nothing is deleted.
		if (cs.moveToPosition(count)) {
			long n = cs.getLong(cs
					.getColumnIndex("time"));
			// Only rows older than that row's time are deleted. Rows that share its exact time
			// survive, so slightly more than count rows can remain.
			String where = String.format("%s<\"%s\"",
					"time", n);
			context.getContentResolver().delete(
					ProviderTable.getContentUri("sleep_record_table"), where,
					null);
		}
		cs.close();
	}

	/**
	 * 保存一条睡眠记录，已存在则跳过
	 * 
	 * @param context
	 * @param sleepData
	 */
	public static void saveSleepRecord(Context context, SleepRecord sleepData) {
		// The calendar is handed to insertSleepRecord, which reads it and then moves it forward by
		// 12 hours.
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(sleepData.getTimeMillis());
		// 数据库中不存在时才插入
		if (!recordExists(context, sleepData)) {
			insertSleepRecord(context, sleepData, ca);
		}
	}

	/**
	 * 把睡眠数据插入数据库中
	 * 
	 * @param context
	 * @param sleepData
	 * @param ca
	 */
	private static void insertSleepRecord(Context context,
			SleepRecord sleepData, Calendar ca) {
		// These are read before the shift, so the hour and minute columns hold the real clock
		// time.
		int hour = ca.get(Calendar.HOUR_OF_DAY);
		int minute = ca.get(Calendar.MINUTE);

		ca.setTimeInMillis(ca.getTimeInMillis() + 12 * 60 * 60 * 1000);// 时间偏移12个小时，夜里以12点为分界，方便统计数据
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		// WEEK_OF_YEAR here uses this calendar's default first day of the week. buildSleepDays
		// computes its own week with Monday as the first day.
		int weekOfYear = ca.get(Calendar.WEEK_OF_YEAR);
		int day = ca.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		int weekOfDay = ca.get(Calendar.DAY_OF_WEEK);

		ContentValues cv = new ContentValues();
		cv.put("device_id", sleepData.deviceId);
		cv.put("device_type", sleepData.deviceType);

		String yyyymm = String.valueOf(year)
				+ CommonUtils.formatTwoDigits(month);
		if (!TextUtils.isEmpty(yyyymm))
			cv.put("yyyymm", yyyymm);
		String yyyymmdd = String.valueOf(year)
				+ CommonUtils.formatTwoDigits(month)
				+ CommonUtils.formatTwoDigits(day);
		if (!TextUtils.isEmpty(yyyymmdd))
			cv.put("yyyymmdd", yyyymmdd);

		String yyyyww = String.valueOf(year)
				+ CommonUtils.formatTwoDigits(weekOfYear);
		if (!TextUtils.isEmpty(yyyyww))
			cv.put("yyyyww", yyyyww);

		cv.put("week_of_day", weekOfDay);
		cv.put("week_of_year", weekOfYear);
		// The time column stores the unshifted time, while the date columns above hold the shifted
		// sleep day.
		cv.put("time", sleepData.getTimeMillis());

		cv.put("year", year);
		cv.put("month", month);
		cv.put("day", day);
		cv.put("hour", hour);
		cv.put("minute", minute);

		cv.put("sleep_type", sleepData.getSleepType());// 浅睡、深睡
														// 添加睡眠类型

		cv.put("sleep_ttime",
				sleepData.getSleepTotalMinutes());
		context.getContentResolver().insert(
				ProviderTable.getContentUri("sleep_record_table"), cv);
	}

	/**
	 * 把一段睡眠数据合并到当天的汇总中，类型相同且时间相接时拼合到最后一段
	 * 
	 * @param day
	 * @param time
	 * @param year
	 * @param month
	 * @param day2
	 * @param hour
	 * @param minute
	 * @param minutes
	 * @param type
	 */
	private static void mergeSegment(SleepSummary day, long time, int year,
			int month, int day2, int hour, int minute, int minutes, String type) {

		if (TextUtils.equals(SLEEP_SHALLOW, type)) {
			day.setSleepShallowMinutes(day.getSleepShallowMinutes() + minutes);
		} else if (TextUtils.equals(SLEEP_DEEP, type)) {
			day.setSleepDeepMinutes(day.getSleepDeepMinutes() + minutes);
		}
		day.setSleepTotalMinutes(day.getSleepTotalMinutes() + minutes);

		List<SleepSegment> segments = day.getSegments();

		// At least one segment always exists, because every summary passed in comes from
		// createDaySleep.
		SleepSegment segment = segments.get(segments.size() - 1);// 取最后一段

		// The code treats getState() as the segment's length in minutes: it adds minutes to it and
		// multiplies it by 60000 to find the segment's end.
		if (TextUtils.equals(segment.getStateName(), type)) { // 类型一样
			// 根据时间间隔判断是否为同一状态开始
			if (isSameSession(
					segment.getTimeMillis() + segment.getState() * 60000, time)) {
				segment.setState(segment.getState() + minutes); // 拼合数据.
			} else {
				// 时间相差较多，另起一段
				segments.add(new SleepSegment(hour, minute, minutes, type, time));
			}
		} else { // 类型不一样，另起一段
			segments.add(new SleepSegment(hour, minute, minutes, type, time));
		}
	}

	/**
	 * 根据时间间隔判断是否为同一状态开始
	 * 
	 * @param startTime
	 *            上一段的结束时间
	 * @param endTime
	 *            当前段的开始时间
	 * @return
	 */
	private static boolean isSameSession(long startTime, long endTime) {

		boolean isSameSession;

		// The bound is inclusive, so a gap of exactly 2 minutes still joins. Any start earlier
		// than the previous end also counts as the same session.
		if (startTime + SPLIT_WEEK_MILLIS >= endTime) {
			isSameSession = true;
		} else {
			isSameSession = false;
		}
		return isSameSession;
	}

	/**
	 * Returns the number of results in the table
	 * 
	 * @param context
	 *            The context
	 */
	public static int getRecordCount(Context context) {
		// Counts by fetching every row and column and reading the cursor size.
		Cursor cs = context.getContentResolver().query(
				ProviderTable.getContentUri("sleep_record_table"), null, null,
				null, null);
		int num = cs.getCount();
		cs.close();
		return num;
	}

	/**
	 * 按睡眠质量和周汇总平均值
	 * 
	 * @param context
	 * @param deviceType
	 * @param deviceId
	 * @return
	 */
	public static LinkedHashMap<String, WeeklySleepAverage> getWeeklySummaries(
			Context context, String deviceType, String deviceId) {
		List<SleepSummary> sleeps = buildSleepDays(context, deviceType,
				deviceId);
		// The map keeps insertion order, so weeks come out oldest first.
		LinkedHashMap<String, WeeklySleepAverage> weeklyAverages = new LinkedHashMap<String, WeeklySleepAverage>();

		for (int i = 0; i < sleeps.size(); i++) {
			SleepSummary day = sleeps.get(i);

			// The key is the year plus the two-digit week number stored by buildSleepDays, so
			// week 5 of 2024 gives "202405".
			String key = String.valueOf(day.getYear())
					+ CommonUtils
							.formatTwoDigits(day.getWeekOfYear());

			WeeklySleepAverage avg = weeklyAverages.get(key);
			if (avg == null) {
				avg = new WeeklySleepAverage(deviceId, deviceType,
						day.getYear(), day.getWeekOfYear());
				avg.setAverageShallowMinutes(day.getSleepShallowMinutes());
				avg.setAverageDeepMinutes(day.getSleepDeepMinutes());
				avg.setAverageAwakeMinutes(day.getAwakeMinutes());
				avg.setAverageTotalMinutes(day.getSleepTotalMinutes());

				weeklyAverages.put(key, avg);
			} else {
				avg.incrementSampleCount();
				avg.updateAverageShallowMinutes(day.getSleepShallowMinutes());
				avg.updateAverageDeepMinutes(day.getSleepDeepMinutes());
				avg.updateAverageAwakeMinutes(day.getAwakeMinutes());
				avg.updateAverageTotalMinutes(day.getSleepTotalMinutes());
			}
		}

		return weeklyAverages;
	}

	/**
	 * 存储之前去重：前后2分钟内有相同类型和时长的记录即视为已存在。
	 * 
	 * @param context
	 * @param sleepData
	 */
	public static boolean recordExists(Context context,
			SleepRecord sleepData) {
		// Both time bounds are strict. A record at 23:00:00 matches a stored row at 22:58:30 but
		// not one at exactly 22:58:00, and the minutes and type must also be equal.
		String where = "device_type=? AND device_id=? AND time>? AND time<? AND sleep_ttime=? AND sleep_type=?";
		String[] whereArgs = new String[] {
				String.valueOf(sleepData.deviceType),
				String.valueOf(sleepData.deviceId),
				String.valueOf(sleepData.getTimeMillis() - SPLIT_WEEK_MILLIS),
				String.valueOf(sleepData.getTimeMillis() + SPLIT_WEEK_MILLIS),
				String.valueOf(sleepData.getSleepTotalMinutes()),
				String.valueOf(sleepData.getSleepType()) };
		Cursor cs = context.getContentResolver().query(
				ProviderTable.getContentUri("sleep_record_table"), null, where,
				whereArgs, null);
		// Any single matching row is enough to treat the record as already stored.
		if (cs.moveToFirst()) {
			cs.close();
			return true;
		} else {
			cs.close();
			return false;
		}
	}

	/**
	 * 数据库中按日创建实际记录的有用的天数据对象（超过1小时则为有用的数据，小于1小时则无效）。
	 * 
	 * @param context
	 * @param deviceType
	 * @param deviceId
	 * @return
	 */
	public static LinkedHashMap<String, SleepSummary> getDailySleepMap(
			Context context, String deviceType, String deviceId) {
		// Rows later than the current moment are excluded.
		String where = "device_type=? AND device_id=? AND time<?";
		String[] whereArgs = new String[] { String.valueOf(deviceType),
				String.valueOf(deviceId),
				String.valueOf(System.currentTimeMillis()) };

		Cursor cs = context.getContentResolver().query(
				ProviderTable.getContentUri("sleep_record_table"), null, where,
				whereArgs, "time ASC");
		// Keyed by year, month and day of the shifted date, kept in ascending order.
		LinkedHashMap<String, SleepSummary> weekMapData = new LinkedHashMap<String, SleepSummary>();

		Calendar creationCal = Calendar.getInstance();
		Calendar todayCal = Calendar.getInstance();

		while (cs.moveToNext()) {
			long time = cs.getLong(cs
					.getColumnIndex("time"));
			creationCal.setTimeInMillis(time + 12 * 60 * 60 * 1000);// 更新实际日期

			int year = creationCal.get(Calendar.YEAR);
			int month = creationCal.get(Calendar.MONTH);
			int day = creationCal.get(Calendar.DATE);

			// Rows that DateUtils.isAfterDate flags against the current date are skipped, so they
			// never create a day entry.
			if (DateUtils.isAfterDate(todayCal, year, month, day)) {
				continue;
			}

			String key = String.valueOf(year)
					+ CommonUtils.formatTwoDigits(month)
					+ CommonUtils.formatTwoDigits(day);

			int minute = cs
					.getInt(cs
							.getColumnIndex("sleep_ttime"));
			String type = cs
					.getString(cs
							.getColumnIndex("sleep_type"));

			SleepSummary dayData = weekMapData.get(key);
			if (dayData == null) {
				dayData = new SleepSummary(deviceId, deviceType, year, month,
						day);
				// The first row of a day fixes its start time, and the end is moved forward on
				// each later row.
				dayData.setTimeMillis(time);

				if (TextUtils.equals(SLEEP_SHALLOW, type)) {
					dayData.setSleepShallowMinutes(minute);
				} else if (TextUtils.equals(SLEEP_DEEP, type)) {
					dayData.setSleepDeepMinutes(minute);
				}
				weekMapData.put(key, dayData);

			} else {
				if (TextUtils.equals(SLEEP_SHALLOW, type)) {
					dayData.setSleepShallowMinutes(dayData.getSleepShallowMinutes()
							+ minute);
				} else if (TextUtils.equals(SLEEP_DEEP, type)) {
					dayData.setSleepDeepMinutes(dayData.getSleepDeepMinutes() + minute);
				}
			}
			dayData.setEndTimeMillis(time + minute * 60 * 1000);// 设置最后一个时间点即为睡眠结束时间

			dayData.setSleepTotalMinutes(dayData.getSleepTotalMinutes() + minute);
			// Awake minutes are the span minus the minutes slept. For example, a start at 23:00
			// and a last 60-minute row at 06:00 give an end of 07:00 and a span of 480; with 420
			// slept, awake is 60.
			dayData.setAwakeMinutes((int) ((dayData.getEndTimeMillis() - dayData
					.getTimeMillis()) / (1000 * 60))
					- dayData.getSleepTotalMinutes());// 总大时长减去总分钟数等于多少分钟的清醒/离床统计信息
		}
		cs.close();// 释放游标

		// Keys are collected first and removed after the loop, because removing entries while
		// iterating entrySet would throw ConcurrentModificationException.
		List<String> days = new ArrayList<String>();

		for (Map.Entry<String, SleepSummary> entry : weekMapData.entrySet()) {
			if (entry.getValue().getSleepTotalMinutes() < 60) {
				days.add(entry.getKey());
			}
		}

		for (int i = 0; i < days.size(); i++) {
			weekMapData.remove(days.get(i));
		}

		return weekMapData;
	}

	/**
	 * Builds one SleepSummary per sleep day with its segments merged in order, dropping days under
	 * 60 minutes and setting each day's start and end from its first and last segments.
	 */
	public static List<SleepSummary> getSleepDays(Context context,
			String deviceType, String deviceId) {
		String where = "device_type=? AND device_id=? AND time<?";
		String[] whereArgs = new String[] { String.valueOf(deviceType),
				String.valueOf(deviceId),
				String.valueOf(System.currentTimeMillis()) };

		Cursor cs = context.getContentResolver().query(
				ProviderTable.getContentUri("sleep_record_table"), null, where,
				whereArgs, "time ASC");

		List<SleepSummary> sleepdays = new ArrayList<SleepSummary>();
		Calendar calendar = Calendar.getInstance();
		Calendar todayCal = Calendar.getInstance();
		int minute = 0;
		int hour = 0;
		int y = 0;
		int mth = 0;
		int d = 0;
		int mins = 0;
		// These start at 0, which no real year matches, so the first row always creates a new day.
		int lastYear = 0;
		int lastMonth = 0;
		int lastDay = 0;
		String type;
		while (cs.moveToNext()) {
			long time = cs.getLong(cs
					.getColumnIndex("time"));
			// Hour and minute come from the unshifted time, and the date comes from the shifted
			// time.
			calendar.setTimeInMillis(time);
			minute = calendar.get(Calendar.MINUTE);
			hour = calendar.get(Calendar.HOUR_OF_DAY);

			calendar.setTimeInMillis(time + 12 * 60 * 60 * 1000);// 更新实际日期
			y = calendar.get(Calendar.YEAR);
			mth = calendar.get(Calendar.MONTH); // 根据实际日期取月份
			d = calendar.get(Calendar.DATE);

			mins = cs.getInt(cs
					.getColumnIndex("sleep_ttime"));

			if (DateUtils.isAfterDate(todayCal, y, mth, d)) {
				continue;
			}
			type = cs
					.getString(cs
							.getColumnIndex("sleep_type"));

			// Relies on ascending order: only a row on the same day as the previous kept row is
			// merged; any other row starts a new day.
			if (lastYear == y && lastMonth == mth && lastDay == d) {
				int lastIndex = sleepdays.size() - 1;
				SleepSummary lastSleep = sleepdays.get(lastIndex);
				mergeSegment(lastSleep, time, y, mth, d, hour, minute, mins,
						type);
			} else {
				SleepSummary sleep = createDaySleep(deviceType, deviceId, time,
						y, mth, d, hour, minute, mins, type);
				sleepdays.add(sleep);
				lastDay = d;
				lastMonth = mth;
				lastYear = y;
			}
		}

		cs.close();

		// Walking backwards lets remove(i) run without shifting the entries that are still to be
		// checked.
		for (int i = sleepdays.size() - 1; i >= 0; i--) {
			SleepSummary sleep = sleepdays.get(i);
			List<SleepSegment> segments = sleep.getSegments();
			if (segments != null) {
				if (sleep.getSleepTotalMinutes() < 60) {
					sleepdays.remove(i);
				} else {
					// The start comes from the first segment, and the end is the last segment's
					// time plus its minutes.
					sleep.setTimeMillis(segments.get(0).getTimeMillis());

					SleepSegment lastSeg = segments.get(segments.size() - 1);
					sleep.setEndTimeMillis(lastSeg.getTimeMillis()
							+ lastSeg.getState() * 60 * 1000);// 设置最后一个时间点即为睡眠结束时间

					sleepdays.set(i, sleep);
				}
			}
		}

		return sleepdays;
	}

	/**
	 * 按天汇总睡眠数据，去掉总时长不足1小时的天。
	 * 
	 * @param context
	 * @return
	 */
	private static List<SleepSummary> buildSleepDays(Context context,
			String deviceType, String deviceId) {
		String where = "device_type=? AND device_id=? AND time<?";
		String[] whereArgs = new String[] { String.valueOf(deviceType),
				String.valueOf(deviceId),
				String.valueOf(System.currentTimeMillis()) };

		Cursor cs = context.getContentResolver().query(
				ProviderTable.getContentUri("sleep_record_table"), null, where,
				whereArgs, "time ASC");
		List<SleepSummary> sleepdays = new ArrayList<SleepSummary>();
		Calendar calendar = Calendar.getInstance();
		// With Monday as the first day, WEEK_OF_YEAR below groups Monday through Sunday of the
		// shifted dates.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);// 每个星期从星期一开始
		Calendar ac_cal = Calendar.getInstance();
		int lastYear = 0;
		int lastMonth = 0;
		int lastDay = 0;
		while (cs.moveToNext()) {
			long time = cs.getLong(cs
					.getColumnIndex("time")); // 数据库中睡眠数据的时间
			calendar.setTimeInMillis((time + 12 * 60 * 60 * 1000));// 根据实际时间设置日期
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH); // 根据实际日期取月份
			int day = calendar.get(Calendar.DATE);
			int current = calendar.get(Calendar.WEEK_OF_YEAR); // 根据实际日期取星期
			int minutes = cs.getInt(cs
					.getColumnIndex("sleep_ttime"));

			if (DateUtils.isAfterDate(ac_cal, year, month, day)) {
				continue;
			}

			String type = cs
					.getString(cs
							.getColumnIndex("sleep_type"));

			// Same grouping as getSleepDays, but the totals, end time and awake minutes are summed
			// directly with no segment list.
			if (lastYear == year && lastMonth == month && lastDay == day) {
				int lastIndex = sleepdays.size() - 1;
				SleepSummary lastSleep = sleepdays.get(lastIndex);
				if (TextUtils.equals(SLEEP_SHALLOW, type)) {
					lastSleep.setSleepShallowMinutes(lastSleep.getSleepShallowMinutes()
							+ minutes);
				} else if (TextUtils.equals(SLEEP_DEEP, type)) {
					lastSleep.setSleepDeepMinutes(lastSleep.getSleepDeepMinutes()
							+ minutes);
				}

				lastSleep.setWeekOfYear(current);
				lastSleep.setEndTimeMillis(time + minutes * 60 * 1000);// 设置最后一个时间点即为睡眠结束时间
				lastSleep.setSleepTotalMinutes(lastSleep.getSleepTotalMinutes()
						+ minutes);

				// Awake time is recomputed after every row from the span since the day's first
				// row.
				lastSleep
						.setAwakeMinutes((int) ((lastSleep.getEndTimeMillis() - lastSleep
								.getTimeMillis()) / (1000 * 60))
								- lastSleep.getSleepTotalMinutes());// 总大时长减去总分钟数等于多少分钟的清醒/离床统计信息

				sleepdays.set(lastIndex, lastSleep);
			} else {
				SleepSummary sleep = new SleepSummary(deviceId, deviceType,
						year, month, day);
				sleep.setTimeMillis(time);

				if (TextUtils.equals(SLEEP_SHALLOW, type)) {
					sleep.setSleepShallowMinutes(minutes);
				} else if (TextUtils.equals(SLEEP_DEEP, type)) {
					sleep.setSleepDeepMinutes(minutes);
				}

				sleep.setWeekOfYear(current);
				sleep.setEndTimeMillis(time + minutes * 60 * 1000);// 设置最后一个时间点即为睡眠结束时间
				sleep.setSleepTotalMinutes(sleep.getSleepTotalMinutes() + minutes);
				sleep.setAwakeMinutes((int) ((sleep.getEndTimeMillis() - sleep
						.getTimeMillis()) / (1000 * 60))
						- sleep.getSleepTotalMinutes());

				sleepdays.add(sleep);
				lastYear = year;
				lastMonth = month;
				lastDay = day;
			}
		}

		cs.close();

		// 去掉不足1小时的天
		for (int i = sleepdays.size() - 1; i >= 0; i--) {
			SleepSummary sleep = sleepdays.get(i);
			if (sleep.getSleepTotalMinutes() < 60) {
				sleepdays.remove(i);
			}
		}

		return sleepdays;
	}
}
