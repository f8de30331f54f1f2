package cn.fendalor.bizapp.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Patterns are tried in order and the first one that parses wins. Locale.US lets English day
	 * and month names match. A "yy" pattern comes before its "yyyy" twin: "yy" reads a four-digit
	 * year as written, while "yyyy" would read a two-digit year as year 23 and so on.
	 */
	private static String[] dateFormat = { "EEEE, dd MMM yyyy HH:mm:ss ZZZ",
			"EEE, dd MMM yyyy HH:mm:ss ZZZ", "EEE, dd MMM yyyy HH:mm:ss",
			"dd MMM yyyy, HH:mm zzz", "dd MMM yyyy, HH:mm:ss zzz",
			"yy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yy-MM-dd",
			"yyyy-MM-dd", "yy年MM月dd日 HH时mm分ss秒", "yyyy年MM月dd日 HH时mm分ss秒",
			"yy年MM月dd日", "yyyy年MM月dd日" };

	public static String formatDate(String date) {

		if (date == null || "".equals(date)) {

			return "";
		}

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
		Date datelocal = null;
		SimpleDateFormat sdf = null;
		for (int i = 0; i < dateFormat.length; i++) {

			sdf = new SimpleDateFormat(dateFormat[i], Locale.US);
			try {
				datelocal = sdf.parse(date);
				break;
			} catch (ParseException e) {
				continue;
			}
		}
		// Input that no pattern parses is returned unchanged. Parsed dates lose their time part.
		return datelocal == null ? date : sdf2.format(datelocal);
	}

	public static String formatDate(long timeInMillis) {

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
		Date datelocal = new Date(timeInMillis);

		return sdf2.format(datelocal);
	}

	public static String getWeek(long date) {
		String[] week_arr = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so it maps to index 0–6.
		int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (index < 0) {
			index = 0;
		}
		return week_arr[index];
	}

	/**
	 * 获得从今天到指定日期之间的天数
	 */
	public static int howManyDayFromToday(long date) {
		Calendar today = Calendar.getInstance();
		today.setTime(new Date());

		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(date);

		int days = target.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
		// Adds the days of each year from today's up to the date's.
		for (; today.get(Calendar.YEAR) < target.get(Calendar.YEAR); today.add(Calendar.YEAR, 1)) {
			days += today.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		return days;
	}

	/**
	 * 还要等多久才能再次签到，时间已到时返回null
	 */
	public static String differ(long start, double hours) {
		String template = "还需要%@才能再次签到";
		// Remaining milliseconds. For example, hours=24 with start 23.5 h ago leaves 1,800,000 ms,
		// which gives "30分钟". Each unit is truncated, so 90 minutes left reads as "大于1小时".
		long result = (long) (hours * 60 * 60 * 1000 - (System
				.currentTimeMillis() - start));

		String timeWord = null;
		long hour = result / (1000 * 60 * 60);
		if (hour > 0) {
			timeWord = "大于" + hour + "小时";
			return template.replace("%@", timeWord);
		}

		long minute = result / (1000 * 60);
		if (minute > 0) {
			timeWord = minute + "分钟";
			return template.replace("%@", timeWord);
		}

		long second = result / 1000;
		if (second > 0) {
			timeWord = second + "秒";
			return template.replace("%@", timeWord);
		}

		return null;
	}

}
