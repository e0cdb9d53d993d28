/*
 * Stores per-device temperature samples in the wearstatus_record_table provider table and derives
 * a worn or not-worn status for them from a temperature threshold. Samples enter through
 * insertRecord and saveRecordIfAbsent, which skip any sample whose exact time or local clock
 * minute the device already has. refreshRecentThresholds walks the last hour of rows in time order
 * and calls calculateTempThreshold for each row, which reads the preceding 160 minutes through
 * queryStatusBuckets. It then writes back the threshold and status and posts a WearStatusEvent for
 * the newest row. The other queries group stored rows by day, average early-morning temperatures
 * per day, report the newest status, or delete a device's rows.
 */
package net.veltalio.watch.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.veltalio.watch.event.WearStatusEvent;
import net.veltalio.watch.lib.base.BaseManager;
import net.veltalio.watch.lib.db.ProviderTable;
import net.veltalio.watch.lib.util.CommonUtils;
import net.veltalio.watch.lib.util.DateUtils;
import net.veltalio.watch.lib.util.EventBus;
import net.veltalio.watch.lib.util.Logger;
import net.veltalio.watch.model.AverageRecord;
import net.veltalio.watch.model.CalendarDay;
import net.veltalio.watch.model.ExtendedTriple;
import net.veltalio.watch.model.WearRecord;
import net.veltalio.watch.model.WearSample;

public class WearRecordManager extends BaseManager{

	private static final String TAG = "h";
	
	//时间间隔
	private static long INTERVAL_MS = 10 * 60 * 1000;
	//查询窗口包含的时间间隔个数
	private static long WINDOW_COUNT = 16;
	//温度高于阈值时判定为佩戴的活动状态
	private static int ACTIVE_STATUS_PRIMARY = 3;
	//温度不高于阈值时判定为非佩戴的活动状态
	private static int ACTIVE_STATUS_SECONDARY = 2;
	//佩戴状态
	private static int WEAR_STATUS_WORN = 1;
	//非佩戴状态
	private static int WEAR_STATUS_NOT_WORN = -1;
	//缺省状态
	private static int WEAR_STATUS_DEFAULT = 0;

	/**
	 * 计算阈值（统计给定时间之前160分钟内的记录）
	 * 1.活动状态为3的记录中，最近一段连续（间隔小于15分钟）4个以上记录的温度平均值-40作为阈值
	 * 2.佩戴状态与非佩戴状态的温度平均值都有时，取两者的中值
	 * 3.只有佩戴状态的温度平均值时，取其-40
	 * 4.只有非佩戴状态的温度平均值时，取其+40
	 * 5.如果都没有，则返回280
	 * */
	public static int calculateTempThreshold(Context context,String deviceType,String deviceId,long timeMills,int activeStatus,int temp){
		
		// -1000 is the sentinel for no average yet. It survives only if there are fewer than four
		// active-status-3 records; otherwise it ends up holding the mean of the last run examined.
		int hightTempAver = -1000;
		
		List<WearRecord>[] tempList = queryStatusBuckets(context,deviceType,deviceId,timeMills);
		
		// Bucket 2 holds the window's records whose active status is 3 (ACTIVE_STATUS_PRIMARY), in
		// ascending time order.
		if(tempList[2].size() >= 4){
			
			long lastMills = 0;
			int consistCount = 0;
			
			// Walks from newest to oldest. A run grows while each step back is less than 15
			// minutes from the previous record and restarts on a larger gap, so the first run of
			// four or more that is met is the most recent one.
			for(int i=tempList[2].size()-1;i >= 0 ;i--){
				if(i == tempList[2].size()-1){
					lastMills = tempList[2].get(i).getTimeMillis();
					consistCount++;
					hightTempAver = tempList[2].get(i).getTemp();
				}else{
					long tempMills = tempList[2].get(i).getTimeMillis();
					// Together the two comparisons require an absolute gap under 15 minutes
					// (900000 ms); records exactly 15 minutes apart break the run.
					if(tempMills - lastMills < 15 * 60 * 1000 && lastMills - tempMills < 15 * 60 * 1000){
						consistCount++;
						// Integer running mean: 300 then 310 gives 300 + 10/2 = 305, but 300 then
						// 301 stays 300 because the division truncates.
						hightTempAver += (tempList[2].get(i).getTemp() - hightTempAver)/ consistCount;
						lastMills = tempMills;
					}else{
						// A finished run of four or more wins. A shorter run is discarded, and a
						// new one starts at this record.
						if(consistCount >= 4){
							break;
						}
						lastMills = tempMills;
						consistCount = 1;
						hightTempAver = tempList[2].get(i).getTemp();
					}
				}
				
			}
			
			// Also covers a run that reached the oldest record without a gap, since the loop then
			// ends without the break. For example, four records 5 minutes apart averaging 330 give
			// a threshold of 290.
			if(consistCount >= 4){
				
				if(hightTempAver != -1000){
					return hightTempAver - 40;
				}
				
			}
		}
		
		// 没有佩戴状态的记录时沿用上面算出的平均值
		int currentTempAver = hightTempAver;
		// Bucket 0 is the worn records. The first of them overwrites the seed, so a leftover mean
		// from a run shorter than four is used only when the window has no worn records, and it is
		// then treated as a worn average.
		for(int i =0; i < tempList[0].size(); i++){
			if(i == 0){
				currentTempAver = tempList[0].get(i).getTemp();
			}else{
				currentTempAver += (tempList[0].get(i).getTemp() - currentTempAver) / (i+1);
			}
		}
		
		int nonWearStatusTempAver = -1000;
		// Bucket 1 is the not-worn records, averaged with the same truncating running mean.
		for(int i =0; i < tempList[1].size(); i++){
			if(i == 0){
				nonWearStatusTempAver = tempList[1].get(i).getTemp();
			}else{
				nonWearStatusTempAver += (tempList[1].get(i).getTemp() - nonWearStatusTempAver) / (i+1);
			}
		}
		
		// Midpoint of the two means: worn 320 and not-worn 280 give 300.
		if(currentTempAver != -1000 && nonWearStatusTempAver != -1000){
			return (currentTempAver + nonWearStatusTempAver) / 2;
		}
		
		if(currentTempAver != -1000){
			return currentTempAver - 40;
		}
		
		if(nonWearStatusTempAver != -1000){
			return nonWearStatusTempAver + 40;
		}

		// Reached only when buckets 0 and 1 are empty and bucket 2 has fewer than four records,
		// for example for a device's first samples.
		return 280;
	}
	/**
	 * 查询所有天数的分组
	 * */
	public static List<CalendarDay> queryDayGroups(Context context,String deviceType,String deviceId){
		
		// Reads only rows timed before the current moment, oldest first. The ascending order keeps
		// each day's rows contiguous, which the grouping below depends on.
		String selection = String.format("%s=? AND %s=? AND %s<?",
				"device_type",
				"device_id",
				"time");
		String[] selectionArgs = {String.valueOf(deviceType),
				String.valueOf(deviceId),
				String.valueOf(System.currentTimeMillis())};
		
		Cursor cursor = context.getContentResolver().query(
				ProviderTable.getContentUri("wearstatus_record_table"), null, selection,
				selectionArgs, "time ASC");
		
		List<CalendarDay> dayGroup = new ArrayList<CalendarDay>();
		
		int yearTemp = 0;
		int monthTemp = 0;
		int dayTemp = 0;
		
		// Holds the current time and is passed to DateUtils.isAfterDate; rows for which that call
		// returns true are skipped.
		Calendar calendar = Calendar.getInstance();
		while (cursor.moveToNext()) {

			long timeMills = cursor.getLong(cursor.getColumnIndex("time"));
			
			// Grouping uses the stored year, month and day columns. insertNewRecord writes them
			// from the local calendar, with month zero-based as Calendar.MONTH gives it.
			int year = cursor.getInt(cursor.getColumnIndex("year"));
			int month = cursor.getInt(cursor.getColumnIndex("month"));
			int dayOfMonth = cursor.getInt(cursor.getColumnIndex("day"));
			int hour =  cursor.getInt(cursor.getColumnIndex("hour"));
			int minute =  cursor.getInt(cursor.getColumnIndex("minute"));
			int temp = cursor.getInt(cursor.getColumnIndex("temp"));
			int tempThreshold = cursor.getInt(cursor.getColumnIndex("temp_threshold"));
			int activeStatus = cursor.getInt(cursor
					.getColumnIndex("active_status"));
			int wearStatus = cursor.getInt(cursor.getColumnIndex("wear_status"));
			
			if(DateUtils.isAfterDate(calendar, year, month, dayOfMonth)){
				continue;
			}
			
			ExtendedTriple triple = new ExtendedTriple(year, month, dayOfMonth, hour, minute,0);
			
			// The 0/0/0 starting values make the first row open a group, and each later change of
			// stored date opens another CalendarDay.
			if(yearTemp != year || monthTemp != month || dayTemp != dayOfMonth){
				
				CalendarDay sleepDay = new CalendarDay(deviceType, deviceId, year, month, dayOfMonth);
				List<WearSample> baseModelList = new ArrayList<WearSample>();
				baseModelList.add(new WearSample(deviceId, deviceType, temp, tempThreshold, activeStatus, wearStatus, timeMills, triple));
				sleepDay.setRecords(baseModelList);
				dayGroup.add(sleepDay);
				
				yearTemp = year;
				monthTemp = month;
				dayTemp = dayOfMonth;
			}else{
				// Same date as the previous row, so the sample is appended to the last group's
				// record list.
				CalendarDay sleepDay = dayGroup.get(dayGroup.size() - 1);
				List<WearSample> baseModelList = dayGroup
						.get(dayGroup.size() - 1).getRecords();
				baseModelList.add(new WearSample(deviceId, deviceType, temp,tempThreshold,activeStatus,wearStatus,timeMills, triple));
				sleepDay.setRecords(baseModelList);
				dayGroup.set((dayGroup.size() - 1), sleepDay);
			}
		}
		cursor.close();
		
		return dayGroup;
	}
	
	/**
	 * New samples are stored with threshold 0; refreshRecentThresholds is what later rewrites
	 * threshold and wear status for rows in its window.
	 */
	public static void insertRecord(Context context,String deviceType,String deviceId,long timeMills,int activeStatus,int temp,int wearStatus){
		WearRecord baseModel = new WearRecord(
				deviceId, deviceType, temp,
				0, activeStatus, wearStatus,
				timeMills);
		saveRecordIfAbsent(context,baseModel);
	}
	
	/**
	 * Inserts only when the device has no row at the same millisecond and none in the same local
	 * clock minute, so a second sample within one minute is dropped. The calendar set here is
	 * reused by the minute check and by the insert.
	 */
	public static void saveRecordIfAbsent(Context context,WearRecord record) {
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(record.getTimeMillis());

		if (!hasRecordAtTime(context,record) 
				&& !hasRecordForHour(context,record, calender)) {
			insertNewRecord(context,record, calender);
		}
	}
	
	/**
	 * The lookup matches year, month, day, hour and minute, so it returns true for any row of the
	 * device in the same local clock minute as the record.
	 */
	public static boolean hasRecordForHour(Context context,WearRecord record,
			Calendar calendar) {
		String selection = String.format("%s=? AND %s=? AND %s=?"
				+ " AND %s=? AND %s=? AND %s=? AND %s=?",
				"device_type",
				"device_id",
				"year",
				"month",
				"day",
				"hour",
				"minute");
		String[] selectionArgs = {String.valueOf(record.deviceType),
				String.valueOf(record.deviceId),
				String.valueOf(calendar.get(Calendar.YEAR)),
				String.valueOf(calendar.get(Calendar.MONTH)),
				String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)),
				String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)),
				String.valueOf(calendar.get(Calendar.MINUTE))};
		
		Cursor cursor = context.getContentResolver().query(
				ProviderTable.getContentUri("wearstatus_record_table"), null, selection,
				selectionArgs, null);
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	/**
	 * Reads the device's rows strictly between givenMills minus 160 minutes (16 × 10 min) and
	 * givenMills, oldest first, and sorts them into four lists: index 0 worn, 1 not worn, 2 active
	 * status 3, 3 active status 2. A row can sit in one wear list and one active list. Rows with
	 * wear status 0, or with other active values, stay out of the matching lists.
	 */
	public static List<WearRecord>[] queryStatusBuckets(Context context,
			String deviceType, String deviceId, final long givenMills) {
		String selection = String.format("%s=? AND %s=? AND %s>? AND %s<?",
				"device_type",
				"device_id",
				"time",
				"time");
		String[] selectionArgs = {String.valueOf(deviceType),
				String.valueOf(deviceId),
				String.valueOf(givenMills
						- INTERVAL_MS * WINDOW_COUNT),
				String.valueOf(givenMills)};

		Cursor cursor = context.getContentResolver().query(
				ProviderTable.getContentUri("wearstatus_record_table"), null, selection,
				selectionArgs, "time ASC");
		List<WearRecord> records = new ArrayList<WearRecord>();
		List<WearRecord> nonRecords = new ArrayList<WearRecord>();
		List<WearRecord> priSumRecords = new ArrayList<WearRecord>();
		List<WearRecord> secSumRecords = new ArrayList<WearRecord>();
		
		while (cursor.moveToNext()) {

			long recordTime = cursor.getLong(cursor
					.getColumnIndex("time"));
			int temp = cursor.getInt(cursor.getColumnIndex("temp"));
			int tempThreshold = cursor.getInt(cursor.getColumnIndex("temp_threshold"));
			int activeStatus = cursor.getInt(cursor
					.getColumnIndex("active_status"));
			int wearStatus = cursor.getInt(cursor.getColumnIndex("wear_status"));
			
			WearRecord sleepBaseModel = new WearRecord(deviceId,
					deviceType, temp, tempThreshold, activeStatus, wearStatus, recordTime);
			
			if(wearStatus == WEAR_STATUS_WORN){
				records.add(sleepBaseModel);
			}else if(wearStatus == WEAR_STATUS_NOT_WORN){
				nonRecords.add(sleepBaseModel);
			}
			
			if(activeStatus == ACTIVE_STATUS_PRIMARY){
				priSumRecords.add(sleepBaseModel);
			}else if(activeStatus == ACTIVE_STATUS_SECONDARY){
				secSumRecords.add(sleepBaseModel);
			}
		}

		cursor.close();

		// A raw array, because Java cannot create a generic array; callers read it by the fixed
		// positions 0 to 3.
		List[] list = new List[] { records, nonRecords,priSumRecords,secSumRecords };
		return list;

	}
	
	/**
	 * Builds one AverageRecord per local day from rows before now. It keeps only samples taken
	 * from 04:00 to 05:59 with temp of at least 270 and a wear status other than not-worn, and
	 * keys each record by that day's local midnight.
	 */
	public static List<AverageRecord> queryDailyDawnTemps(Context context,String deviceType,String deviceId){
		String selection = String.format("%s=? AND %s=? AND %s<?",
				"device_type",
				"device_id",
				"time");
		String[] selectionArgs = {String.valueOf(deviceType),
				String.valueOf(deviceId),
				String.valueOf(System.currentTimeMillis())};
		
		Cursor cursor = context.getContentResolver().query(
				ProviderTable.getContentUri("wearstatus_record_table"), null, selection,
				selectionArgs, "time ASC");
		
		List<AverageRecord> dailyRecord = new ArrayList<AverageRecord>();
		
		int yearTemp = 0;
		int monthTemp = 0;
		int dayTemp = 0;
		int i = 0;
		
		Calendar calendar = Calendar.getInstance();
		while (cursor.moveToNext()) {

			long timeMills = cursor.getLong(cursor.getColumnIndex("time"));
			// Date and hour come from the time column in the local time zone, not from the stored
			// year, month and day columns.
			calendar.setTimeInMillis(timeMills);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int temp = cursor.getInt(cursor.getColumnIndex("temp"));
			int wearStatus = cursor.getInt(cursor.getColumnIndex("wear_status"));
			
			if(hour < 4 || hour >= 6){
				continue;
			}
			
			if(temp < 270){
				continue;
			}
			
			if(wearStatus == WEAR_STATUS_NOT_WORN){
				continue;
			}
			
			// Rows arrive oldest first, so a change of date starts a new day. The calendar is
			// moved to that day's midnight for the key; this does not disturb later rows because
			// each iteration resets it from the row's time.
			if(yearTemp != year || monthTemp != month || dayTemp != dayOfMonth){
				
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				dailyRecord.add(new AverageRecord(deviceType, deviceId, calendar
						.getTimeInMillis(), temp));
				
				Logger.generalLog.debug(TAG,"queryAverTempByDay year = " + year
						+ ", month = " + month + ", dayOfMonth = " + dayOfMonth
						+ ", mills = " + calendar.getTimeInMillis());
				
				yearTemp = year;
				monthTemp = month;
				dayTemp = dayOfMonth;
				// i counts the kept samples of the current day and is passed to updateAverage, for
				// example 2 for the day's second sample.
				i = 1;
			}else{
				AverageRecord average = dailyRecord.get(dailyRecord
						.size() - 1);
				i = i + 1;
				average.updateAverage(temp, i);
				dailyRecord.set((dailyRecord.size() - 1), average);
			}
		}
		cursor.close();
		
		return dailyRecord;
	}
	
	public static void refreshRecentThresholds(Context context,String deviceType,String deviceId,long timeMills){
		
		// Loads rows from one hour before timeMills with no upper bound, oldest first.
		String selection = String.format("%s=? AND %s=? AND %s>=?",
				"device_type",
				"device_id",
				"time");
		String[] selectionArgs = {String.valueOf(deviceType),
				String.valueOf(deviceId),
				String.valueOf(timeMills - 1000 * 60 * 60)};
			
		Cursor cursor = context.getContentResolver().query(
				ProviderTable.getContentUri("wearstatus_record_table"), null, selection,
				selectionArgs, "time ASC");
		
		List<WearRecord> baseModelList = new ArrayList<WearRecord>();
		
		while (cursor.moveToNext()) {

			long timeMillsTemp = cursor.getLong(cursor.getColumnIndex("time"));
			
			int temp = cursor.getInt(cursor.getColumnIndex("temp"));
			int activeStatus = cursor.getInt(cursor.getColumnIndex("active_status"));
			
			WearRecord model = new WearRecord(deviceId,deviceType,temp,0,activeStatus,0,timeMillsTemp);
			
			baseModelList.add(model);
		}
		cursor.close();
		
		WearRecord model = null;
		int i;
		// Each row is reclassified in time order and written back before the next row is handled.
		// The next row's threshold query over its preceding 160 minutes therefore already sees the
		// statuses just rewritten.
		for(i = 0; i < baseModelList.size(); i++){
			
			model = baseModelList.get(i);
			
			long mills = model.getTimeMillis();
			
			// Rows that fit neither rule below fall back to 0, replacing any earlier status.
			int wearStatus = WEAR_STATUS_DEFAULT;
			
			int activeStatus = model.getActiveStatus();
			
			int temp = model.getTemp();
			
			int threshold = calculateTempThreshold(context, deviceType, deviceId, mills,activeStatus,temp);
			
			// With threshold 300: temp 320 and active status 3 gives worn, temp 300 and active
			// status 2 gives not worn, and temp 320 with active status 2 stays 0.
			if(temp <= threshold && activeStatus == ACTIVE_STATUS_SECONDARY){
				wearStatus = WEAR_STATUS_NOT_WORN;
			}else if(temp > threshold && activeStatus == ACTIVE_STATUS_PRIMARY){
				wearStatus = WEAR_STATUS_WORN;
			}
			
			model.setTempThreshold(threshold);
			model.setWearStatus(wearStatus);
			
			updateThresholdAndStatus(context,model);
		}
		
		// model is the last and newest row handled; nothing is posted when the hour had no rows.
		if(model != null){
			EventBus.post(new WearStatusEvent(model.getTimeMillis(), model.getWearStatus()));
		}
	}
	
	private static void insertNewRecord(Context context,WearRecord record,
			Calendar calendar) {
		
		// Hour and minute come from the calendar that saveRecordIfAbsent set to the record's time,
		// so the stored fields follow the local time zone.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		calendar.setTimeInMillis(calendar.getTimeInMillis());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
		int weekOfDay = calendar.get(Calendar.DAY_OF_WEEK);
		
		final ContentValues cv = new ContentValues();
		cv.put("device_id", record.deviceId);
		cv.put("device_type", record.deviceType);
		// Keys join the year with the zero-based Calendar.MONTH value. The month column and the
		// hasRecordForHour lookup use the same zero-based value.
		String yyyymm = String.valueOf(year) + CommonUtils.formatTwoDigits(month);
		if (!TextUtils.isEmpty(yyyymm)) {
			cv.put("yyyymm", yyyymm);
		}
		String yyyymmdd = String.valueOf(year) + CommonUtils.formatTwoDigits(month)
				+ CommonUtils.formatTwoDigits(dayOfMonth);
		if (!TextUtils.isEmpty(yyyymmdd)) {
			cv.put("yyyymmdd", yyyymmdd);
		}
		
		// yyyyww pairs the year with WEEK_OF_YEAR as the default locale's week rules give it.
		String yyyyww = String.valueOf(year) + CommonUtils.formatTwoDigits(weekOfYear);
		if (!TextUtils.isEmpty(yyyyww)) {
			cv.put("yyyyww", yyyyww);
		}
		cv.put("week_of_day", weekOfDay);
		cv.put("week_of_year", weekOfYear);
		cv.put("time", record.getTimeMillis());
		cv.put("year", year);
		cv.put("month", month);
		cv.put("day", dayOfMonth);
		cv.put("hour",hour);
		cv.put("minute",minute);
		cv.put("temp", record.getTemp());
		cv.put("temp_threshold", record.getTempThreshold());
		cv.put("active_status", record.getActiveStatus());
		cv.put("wear_status", record.getWearStatus());
		
		context.getContentResolver().insert(
				ProviderTable.getContentUri("wearstatus_record_table"), cv);
	}
	
	/**
	 * Returns true when the device already has a row whose time equals the record's millisecond
	 * timestamp exactly.
	 */
	public static boolean hasRecordAtTime(Context context,WearRecord record) {
		String selection = String.format("%s=? AND %s=? AND %s=?",
				"device_type",
				"device_id",
				"time");
		String[] selectionArgs = {String.valueOf(record.deviceType),
				String.valueOf(record.deviceId),
				String.valueOf(record.getTimeMillis())};
		
		Cursor cursor = context.getContentResolver().query(
				ProviderTable.getContentUri("wearstatus_record_table"), null, selection,
				selectionArgs, null);
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	public static void postLatestWearStatus(Context context,String deviceType,String deviceId){
		String selection = String.format("%s=? AND %s=?",
				"device_type",
				"device_id");
		String[] selectionArgs = {String.valueOf(deviceType),
				String.valueOf(deviceId)};
		
		// The limit is appended to the sort order, so the cursor holds at most the single newest
		// row; with no rows, no event is posted.
		Cursor cursor = context.getContentResolver().query(
				ProviderTable.getContentUri("wearstatus_record_table"), null, selection,
				selectionArgs, "time DESC limit 1");
		
		while (cursor.moveToNext()) {

			long timeMills = cursor.getLong(cursor.getColumnIndex("time"));
			int wearStatus = cursor.getInt(cursor
					.getColumnIndex("wear_status"));
				
			EventBus.post(new WearStatusEvent(timeMills, wearStatus));
		}
		cursor.close();
	}
	
	/**
	 * Deletes every stored record of the device.
	 */
	public static void clearTemperatures(Context context,String deviceType,String deviceId){
		String selection = String.format("%s=? AND %s=?",
				"device_type",
				"device_id");
		String[] selectionArgs = {String.valueOf(deviceType),
				String.valueOf(deviceId)};
		// Matches on device type and id together, so rows with the same id under another type are
		// kept.
		context.getContentResolver().delete(
				ProviderTable.getContentUri("wearstatus_record_table"), selection,
				selectionArgs);
	}

	/**
	 * Rows are matched by device and exact time, the key hasRecordAtTime checks, so every row of
	 * the device at that millisecond gets the new values.
	 */
	private static void updateThresholdAndStatus(Context context,WearRecord record) {
		String selection = String.format("%s=? AND %s=? AND %s=?",
				"device_type",
				"device_id",
				"time");
		String[] selectionArgs = {String.valueOf(record.getDeviceType()),
				String.valueOf(record.getDeviceId()),
				String.valueOf(record.getTimeMillis())};

		// 只更新阈值和佩戴状态
		final ContentValues cv = new ContentValues();
		cv.put("temp_threshold", record.getTempThreshold());
		cv.put("wear_status", record.getWearStatus());
		context.getContentResolver().update(
				ProviderTable.getContentUri("wearstatus_record_table"), cv, selection,
				selectionArgs);
	}
	
}
