package com.garlalin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting, parsing and calendar arithmetic.
 */
public class DateUtils {

	/** The pattern used when a caller gives none. */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Order matters: parse() ignores text after the pattern ends, so patterns with a time must
	 * come before date-only ones or a value with a time would lose it.
	 */
	private static final String[] AUTO_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd", "yyyy-MM",
			"yyyy.MM.dd", "yyyy年MM月dd日" };

	public static Date now() {
		return new Date();
	}

	/**
	 * date in the pattern (the default pattern when null); null for a null date.
	 */
	public static String formartDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// A new formatter on each call, since SimpleDateFormat keeps state and is not thread-safe.
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).format(date);
	}

	/**
	 * Like formartDate, but an empty string for a null date.
	 */
	public static String formartDate2(Date date, String pattern) {
		return date == null ? "" : formartDate(date, pattern);
	}

	public static String dateToStr(Date date, String pattern) {
		return formartDate(date, pattern);
	}

	public static String getDate(Date date, String pattern) {
		return formartDate(date, pattern);
	}

	public static String getCurrentDate(String pattern) {
		return formartDate(now(), pattern);
	}

	/**
	 * The text parsed with the pattern; null when it is empty or does not match.
	 */
	public static Date formDate(String text, String pattern) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			// Non-lenient, so day 30 of February fails instead of rolling into March.
			f.setLenient(false);
			// Trailing text after a full match is ignored, so "yyyy-MM-dd" also accepts a date
			// followed by a time.
			return f.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The day of date with the given time of day ("23:59:59"), read back through pattern.
	 */
	public static Date formDateToDate(Date date, String pattern, String time) {
		if (date == null) {
			return null;
		}
		return formDate(formartDate(date, "yyyy-MM-dd") + " " + time, pattern);
	}

	/**
	 * The text parsed with the first of the patterns that matches it (a list of common patterns
	 * when none are given); null when none matches.
	 */
	public static Date autoFormatDate(String text, String... patterns) {
		if (patterns == null || patterns.length == 0) {
			patterns = AUTO_PATTERNS;
		}
		for (String p : patterns) {
			Date d = formDate(text, p);
			if (d != null) {
				return d;
			}
		}
		return null;
	}

	/**
	 * True when a lies after b; false when either is missing.
	 */
	public static boolean compare(Date a, Date b) {
		return a != null && b != null && a.after(b);
	}

	/**
	 * True when a is not after b.
	 */
	public static boolean compareNew(Date a, Date b) {
		// Unlike compare, a null argument throws NullPointerException here.
		return !a.after(b);
	}

	/**
	 * Whole days from b to a.
	 */
	public static long timeCompare(Date a, Date b) {
		// Integer division truncates toward zero: 36 hours gives 1 and minus 36 hours gives -1; a
		// 23-hour day across a daylight saving change counts as 0.
		return (a.getTime() - b.getTime()) / (24L * 3600 * 1000);
	}

	/**
	 * Whole days from a to b.
	 */
	public static Long getDays(Date a, Date b) {
		return timeCompare(b, a);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Month arithmetic clamps to the month end, e.g. one month before the 31st of March gives
		// the last day of February.
		c.add(field, amount);
		return c.getTime();
	}

	public static Date getDateAfter(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	public static Date getDateBefore(Date date, int days) {
		return add(date, Calendar.DATE, -days);
	}

	public static Date getDateBeforeMonth(Date date, int months) {
		return add(date, Calendar.MONTH, -months);
	}

	public static Date getDateBeforeHour(Date date, int hours) {
		return add(date, Calendar.HOUR_OF_DAY, -hours);
	}

	/**
	 * The day the given number of days before date, in the pattern.
	 */
	public static String getNewDateBefore(Date date, String pattern, int days) {
		return formartDate(getDateBefore(date, days), pattern);
	}

	private static Date dayTime(Date date, int h, int m, int s) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, s);
		// Milliseconds are cleared so two start times of the same day compare equal.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** 00:00:00 of date. */
	public static Date getStartTime(Date date) {
		return dayTime(date, 0, 0, 0);
	}

	/** 00:00:00 today. */
	public static Date getStartTime() {
		return getStartTime(now());
	}

	/** 23:59:59 of date. */
	public static Date getEndTime(Date date) {
		return dayTime(date, 23, 59, 59);
	}

	/** 23:59:59 today. */
	public static Date getEndTime() {
		return getEndTime(now());
	}

	/** date moved to 23:59:59 of its day, so that a query includes the whole day. */
	public static Date getDateWithOverTime(Date date) {
		return getEndTime(date);
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** The current month, 1 to 12. */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/** The first day (00:00:00) of the month (1 to 12) of year. */
	public static Date getFirstDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time of day, so the result is exactly midnight.
		c.clear();
		// Calendar months are 0-based, so month 3 becomes index 2, March.
		c.set(year, month - 1, 1);
		return c.getTime();
	}

	/** The last day (00:00:00) of the month (1 to 12) of year. */
	public static Date getLastDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// getActualMaximum follows leap years: February gives 29 in a leap year, 28 otherwise.
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
		return c.getTime();
	}

	public static int getDaysByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DATE);
	}

	public static Date getYearFirst(int year) {
		return getFirstDay(year, 1);
	}

	/** 23:59:59 of the last day of year. */
	public static Date getYearLast(int year) {
		return getEndTime(getLastDay(year, 12));
	}

	public static Date getCurrentYearFirst() {
		return getYearFirst(getYear());
	}

	public static Date getCurrentYearLast() {
		return getYearLast(getYear());
	}
}
