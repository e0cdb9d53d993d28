/*
 * Formats durations, minute counts, fractional hours and timestamps as text. It also derives
 * calendar values such as week bounds, the previous day, the start of a day and a date six months
 * back. Most methods build a fresh Calendar or SimpleDateFormat on each call, so results follow
 * the default time zone and locale. reduceMinutes is the only method that changes a Calendar it is
 * given. getWeekStartText and getWeekEndText share one path: take 1 January of the year, move
 * forward whole weeks, snap to the Monday-based week, then print it as M.d.
 */
package net.veltalio.watch.lib.util;

import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
	
	private DateUtils() {
	}
	

	/**
	 * 秒数格式化为 时:分:秒
	 */
	public static String formatDuration(long seconds) {
        // Example: 3725 seconds gives hours 1, minutes 62 - 60 = 2 and seconds 5, printed as
        // 01:02:05. Hours are not capped at 24.
        long hours = seconds / 3600;
        long minutes = seconds / 60 - hours * 60;
        long leftSeconds = seconds % 60;
	    DecimalFormat formatter = new DecimalFormat("00");
	    return formatter.format(hours) + ":" + formatter.format(minutes) + ":" + formatter.format(leftSeconds);
	}


	/**
	 * Calendar --> String
	 */
	public static CharSequence formatDateTime(long timeInMillies) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillies);
		return android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar);
	}
	
	/**
	 * 格式化小时数
	 */
	public static String formatAngle(float hours) {
		// The integer part becomes the first field. The fraction is converted to minutes and
		// truncated, so 2.5 gives 2'30''.
		long hour = (long) hours;
		DecimalFormat hh = new DecimalFormat("#0");
		DecimalFormat minute = new DecimalFormat("00");
		return hh.format(hour) + "'" + minute.format((long) ((hours - hour)*60)) + "''";
	}
	
	/**
	 * 格式化时间
	 */
	public static String formatMinutes(int minutes) {
		// Example: 135 gives 02:15. A value of 6000 or more yields three hour digits.
		long total = minutes;
		long hour = total / 60;
		long minute = total % 60;
		DecimalFormat hh = new DecimalFormat("00");
		DecimalFormat mm = new DecimalFormat("00");
		return hh.format(hour) + ":" + mm.format(minute);
	}
	
	/**
	 * 闰年
	 */
	public static boolean isLeapYear(int year) {
		if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 该月总天数
	 */
	public static int daysInMonth(int year, int month) {
		// Months are 1-based here (1 = January), unlike Calendar.MONTH. Any value outside 1–12
		// falls through to the February rule.
		if ((month == 1) || (month == 3) || (month == 5) || (month == 7) || (month == 8) || (month == 10)
				|| (month == 12)) {
			return 31;
		}

		if ((month == 4) || (month == 6) || (month == 9) || (month == 11)) {
			return 30;
		}

		if (isLeapYear(year)) {
			return 29;
		} else {
			return 28;
		}
	}
	
	/**
	 * 得到一周的开始时间
	 */
	private static Date startOfWeek(Date date) {
		Calendar start = Calendar.getInstance();
		start.setFirstDayOfWeek(Calendar.MONDAY);
		start.setTime(date);
		// With Monday set as the first day, setting DAY_OF_WEEK to it moves to the Monday of the
		// week containing date.
		start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
		return start.getTime();
	}
	
	/**
	 * 得到一周的结束时间
	 */
	private static Date endOfWeek(Date date) {
		Calendar end = Calendar.getInstance();
		end.setFirstDayOfWeek(Calendar.MONDAY);
		end.setTime(date);
		end.set(Calendar.DAY_OF_WEEK, end.getFirstDayOfWeek() + 6);
		return end.getTime();
	}

	/**
	 * 指定日期的前一天
	 */
	public static Date yesterday(Date nowDate) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(nowDate);
		cal.add(Calendar.DATE, -1);
		return cal.getTime();
	}

	/**
	 * 周开始时间
	 */
	public static String getWeekStartText(int year, int weekNum) {

		Calendar yearCal = Calendar.getInstance();

		yearCal.set(Calendar.YEAR, year);
		yearCal.set(Calendar.MONTH, 0);
		yearCal.set(Calendar.DAY_OF_MONTH, 1);

		Calendar weekCal = (Calendar) yearCal.clone();
		// Example: weekNum 3 adds 14 days to 1 January, landing in the third seven-day block of
		// the year. The time of day stays at the current clock time, but only the date is printed.
		weekCal.add(Calendar.DATE, (weekNum - 1) * 7);

		Date start = startOfWeek(weekCal.getTime());

		return formatDate(start);
	}

	/**
	 * 周结束时间
	 */
	public static String getWeekEndText(int year, int weekNum) {

		Calendar yearCal = Calendar.getInstance();

		yearCal.set(Calendar.YEAR, year);
		yearCal.set(Calendar.MONTH, 0);
		yearCal.set(Calendar.DAY_OF_MONTH, 1);

		Calendar weekCal = (Calendar) yearCal.clone();
		weekCal.add(Calendar.DATE, (weekNum - 1) * 7);

		Date end = endOfWeek(weekCal.getTime());

		return formatDate(end);
	}
	
	/**
	 * 小时比较
	 */
	public static boolean isSameHour(long timeInMillis1, long timeInMillis2) {
		
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(timeInMillis1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(timeInMillis2);
		
		// All four fields are compared in the default time zone. Two instants ten minutes apart
		// but on either side of an hour boundary therefore count as different hours.
		boolean res = ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) 
				&& (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
				&& (cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE))
				&& cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY));
		
		return res;
	}

	/**
	 * This long overload prints MM-dd (e.g. 03-07), while the Date overload used by the week
	 * methods prints M.d (3.7).
	 */
	public static String formatDate(long timeInMillies) {
		Date dt = new Date(timeInMillies);
		String fmt = "MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(fmt);
		return format.format(dt);
	}

	public static String formatTimestamp(long timeInMillies) {
		String fmt = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(fmt);
        return format.format(new Date(timeInMillies));
	}

    public static String formatChineseDateTime(long timeInMillies) {
        Date dt = new Date(timeInMillies);
        String fmt = "yyyy年MM月dd日 HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(fmt);
        return format.format(dt);
    }

	public static String formatDateAlt(long timeInMillies) {
		Date dt = new Date(timeInMillies);
        String fmt = "HH:mm";
		SimpleDateFormat format = new SimpleDateFormat(fmt);
		return format.format(dt);
	}

	public static String formatDate(Date dt) {
		String fmt = "M.d";
		SimpleDateFormat format = new SimpleDateFormat(fmt);
		return format.format(dt);
	}

	public static String formatDateShort(long timeInMillies) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		return format.format(new Date(timeInMillies));
	}

	/**
	 * Hour, minute and second are zeroed before stepping back one day; milliseconds keep the
	 * input's value. The input Calendar is only read.
	 */
	public static Calendar previousDayStart(Calendar cal) {
		Calendar res = Calendar.getInstance();
		res.setTimeInMillis(cal.getTimeInMillis());
		res.set(Calendar.HOUR_OF_DAY, 00);
		res.set(Calendar.MINUTE, 00);
		res.set(Calendar.SECOND, 00);
		res.add(Calendar.DATE, -1);
		return res;
	}

	/**
	 * 判断指定日期是否在给定日历的日期之后
	 */
	public static boolean isAfterDate(Calendar other, int year, int month, int day) {
		if (year > other.get(Calendar.YEAR)) {
			return true;
		} else if (year < other.get(Calendar.YEAR)) {
			return false;
		}
		if (month > other.get(Calendar.MONTH)) {
			return true;
		} else if (month < other.get(Calendar.MONTH)) {
			return false;
		}
		return day > other.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 6个月前
	 */
	public static Calendar getSixMonthsAgo() {
		Calendar cal = Calendar.getInstance();
		Calendar cal1 = new GregorianCalendar();
		cal1.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		// The lenient calendar resolves a negative month into the previous year: March (2) becomes
		// -4, which is September of the year before. A day past that month's length rolls forward,
		// so 31 August becomes 31 February and resolves into early March.
		cal1.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 6);
		cal1.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE));
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);
		return cal1;
	}

	/**
	 * 指定时间的开始(即0)
	 */
	public static Calendar startOfDay(Calendar cal) {
		// Starts from the current instant and copies only year, month and day, so the current
		// time's milliseconds remain.
		Calendar startOfDay = Calendar.getInstance();
		startOfDay.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		startOfDay.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		startOfDay.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE));
		startOfDay.set(Calendar.HOUR_OF_DAY, 0);
		startOfDay.set(Calendar.MINUTE, 0);
		startOfDay.set(Calendar.SECOND, 0);
		return startOfDay;
	}
	
	/**
	 * Mutates and returns the given Calendar. value minutes are subtracted, then seconds and
	 * milliseconds are cleared, so 10:15:42.500 minus 5 becomes 10:10:00.000. Both intermediate
	 * times are logged.
	 */
	public static Calendar reduceMinutes(Calendar cal, long value) {
		
		long millis1 = cal.getTimeInMillis();
		cal.setTimeInMillis(millis1 - (value * 60 * 1000));
        long millis1a = cal.getTimeInMillis();
		Logger.generalLog.warn(TAG, "getCalReducedMinutes millis1 = " + millis1a);
		
		cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
		long millis2 = cal.getTimeInMillis();
        Logger.generalLog.warn(TAG, "getCalReducedMinutes millis2 = " + millis2);
		return cal;
	}
	
	
	private static final int[] EMPTY_INTS = {};
	private static final String TAG = "";
}
