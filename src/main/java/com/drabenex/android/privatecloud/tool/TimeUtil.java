/*
 * Converts epoch timestamps to display strings and back, always through a SimpleDateFormat set to
 * UTC. Most methods take seconds and multiply by 1000, but a few take milliseconds. The
 * Beijing-time methods add eight hours so the UTC formatter prints UTC+8 wall time. The two click
 * checks share one static timestamp, and getNetTime reads the Date header of an HTTP response.
 */
package com.drabenex.android.privatecloud.tool;

import android.text.format.Time;

import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Every formatter here is set to UTC itself; the process's default zone stays as it is.
 */
public class TimeUtil {

	public static final String TAG = "TimeUtil";

	/**
	 * 显示时分秒如：01月14日 13:20:20
	 */
	public static final String PATTERN_FULL_CHINA_TIME = "MM月dd日 HH:mm:ss";

	public static final String PATTERN_FULLS_CHINA_TIME = "yyyy年MM月dd日 HH:mm";

	/**
	 * 显示时分如：01-14 13:20
	 */
	public static final String PATTERN_FULL_CHINA_TIME_SIMPLE = "MM-dd HH:mm";
	/**
	 * 显示年如：2013
	 */
	public static final String PATTERN_FULL_CHINA_TIME_YEAR = "yyyy";

	/**
	 * 显示月日如：01-14
	 */
	public static final String PATTERN_FULL_CHINA_TIME_MONTH = "MM-dd";

	public static final String PATTERN_FULL_CHINA_TIME_diffence = "yyyy-MM-dd";

	/**
	 * 一小时的毫秒数
	 */
	static final int HourUnit = 60 * 60 * 1000;

	public static final String PATTERN_FULL_CHINA_TIME_HOURS = "HH";
	/**
	 * 显示分钟如：20
	 */
	public static final String PATTERN_FULL_CHINA_TIME_MINUTES = "mm";

	/**
	 * 显示日如：14
	 */
	public static final String PATTERN_FULL_CHINA_TIME_DAY = "dd";
	/**
	 * 显示月如：01
	 */
	public static final String PATTERN_FULL_CHINA_TIME_MONTHS = "MM";

	/**
	 * 显示时分如：13:20
	 */
	public static final String PATTERN_FULL_CHINA_TIME_HOURSEMINUTE = "HH:mm";

	/**
	 * 通过秒数字符串返回时间字符串，精确到时分秒，如：2013-01-14 16:16:16
	 * @param date
	 * @return
	 */
	public static String getTimeStr(String date) {
		// Throws NumberFormatException for a non-numeric string. Example: "86400" becomes
		// 86,400,000 ms and formats as "1970-01-02 00:00:00".
		long timestamp = Long.parseLong(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}

	/**
	 * 通过秒数返回时间字符串，精确到时分秒：yyyy-MM-dd HH:mm:ss
	 * @param timestamp
	 * @return
	 */
	public static String getTimeFormatStr(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}
	
	/**
	 * 通过秒数返回时间字符串：HH:mm
	 * @param timestamp
	 * @return
	 */
	public static String getTimeHourseMinute(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}

	/**
	 * 通过毫秒数返回时间字符串，如：2013-01-14 13:20
	 * @param timestamp
	 * @return
	 */
	public static String getTimeNoSS1(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Takes milliseconds, with no multiply; passing seconds here would print a time in January
		// 1970.
		Date date2 = new Date(timestamp);
		return formatter.format(date2);
	}

	/**
	 * 通过秒数字符串返回时间字符串，如：2013-01-14 13:20
	 * @param date
	 * @return
	 */
	public static String getTimeNoSS(String date) {
		long timestamp = Long.parseLong(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}

	/**
	 * 通过秒数返回时间字符串，精确到时分秒，如：01月14日 16:16:16
	 * @param timestamp
	 * @return
	 */
	public static String getTimeStr(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Example: 3661 seconds prints "01月01日 01:01:01".
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}

	/**
	 * 通过秒数返回时间字符串，如：2015-01-30
	 * @param timestamp
	 * @return
	 */
	public static String getTimediffence(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_diffence);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}

	/**
	 * 通过秒数返回时间字符串，如：2015年01月30日 10:20
	 * @param timestamp
	 * @return
	 */
	public static String getTimediffences(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULLS_CHINA_TIME);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}

	/**
	 * 通过秒数返回时间字符串，如：01-30 10:20
	 * @param timestamp
	 * @return
	 */
	public static String getTimeStrSimple(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_SIMPLE);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}

	/**
	 * 通过秒数返回时间字符串，如：01-29
	 * @param timestamp
	 * @return
	 */
	public static String getTimeStrMonth(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_MONTH);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}

	/**
	 * 通过毫秒数返回小时字符串，如：10
	 * @param timestamp
	 * @return
	 */
	public static String getTimeStrhours(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_HOURS);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Takes milliseconds: 3,600,000 prints "01".
		Date date2 = new Date(timestamp);
		return formatter.format(date2);
	}

	/**
	 * 通过秒数返回日字符串，如：30
	 * @param timestamp
	 * @return
	 */
	public static String getTimeStrDay(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_DAY);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}
	
	
    /**
     * 通过毫秒数返回日字符串，如：30
     * @param timestamp
     * @return
     */
    public static String getTimeStrDays(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_DAY);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Differs from getTimeStrDay only in taking milliseconds instead of seconds.
        Date date2 = new Date(timestamp);
        return formatter.format(date2);
    }

	/**
	 * 通过秒数返回月字符串，如：01
	 * @param timestamp
	 * @return
	 */
	public static String getTimeStrMonths(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_MONTHS);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}

	/**
	 * 通过秒数返回年字符串，如：2015
	 * @param timestamp
	 * @return
	 */
	public static String getTimeStrYear(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_YEAR);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = new Date(timestamp * 1000);
		return formatter.format(date2);
	}

	/**
	 * 通过毫秒数返回分钟字符串，如：30
	 * @param timestamp
	 * @return
	 */
	public static String getTimeStrminutes(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_MINUTES);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Takes milliseconds, like getTimeStrhours.
		Date date2 = new Date(timestamp);
		return formatter.format(date2);
	}

	/**
	 * 将 MM月dd日 HH:mm:ss 格式的时间解析为秒数，失败返回0
	 * @return
	 */
	public static long getTimeFormStr(String time) {
		// Parsed in UTC, as the formatting calls print. The pattern has no year, so the result
		// falls in 1970.
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = null;
		try {
			// A parse failure returns 0, which is also the result for "01月01日 00:00:00", so 0
			// alone does not show failure. Example: "01月02日 00:00:00" gives 86400.
			date2 = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		// Integer division drops leftover milliseconds.
		return date2.getTime() / 1000l;
	}

	/**
	 * 将 yyyy年MM月dd日 HH:mm 格式的时间解析为秒数，失败返回0
	 * @return
	 */
	public static long getTimeFormStrfulls(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_FULLS_CHINA_TIME);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date2 = null;
		try {
			date2 = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		// Example: "1970年01月01日 01:00" parses to 3600.
		return date2.getTime() / 1000l;
	}
	
	/**
	 * 微博时间显示处理
	 * @param time
	 * @return
	 */
	public static String getWeiboTimeFormStr(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The Date(String) constructor uses the old lenient parser, which accepts forms like "Tue
		// Jan 14 13:20:20 +0800 2013" and throws IllegalArgumentException otherwise. Printed in
		// UTC, that example reads "2013-01-14 05:20:20".
		Date date_bj = new Date(time);
		return formatter.format(date_bj);
	}

	/**
	 * 微博北京时间
	 * @param time
	 * @return
	 */
	public static String getWeiboBJTimeFormStr(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date_bj = new Date(time);
		// HourUnit*8l is 28,800,000 ms; adding it makes the UTC formatter show UTC+8, so the
		// example above reads "2013-01-14 13:20:20".
		long timenumber = date_bj.getTime()+HourUnit*8l;
		LogUtil.e("时间转换", "mDate.getTime():"+date_bj.getTime()+" mDate.getTime()+HourUnit*8:"+timenumber);
		Date date24 = new Date(timenumber);
		return formatter.format(date24);
	}

	/**
	 * 微博时间显示处理 MM-dd HH:mm
	 * @param time
	 * @return
	 */
	public static String getWeiboTimeFormStrOnlyHours(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date_bj = new Date(time);
		return formatter.format(date_bj);
	}

	/**
	 * 返回当前北京时间的秒数
	 * @return
	 */
	public static long getCurrentTime() {
		Time now = new Time("GMT");
		now.setToNow();
		// toMillis(true) gives the current epoch milliseconds; adding eight hours yields a shifted
		// value that reads as UTC+8 wall time only when formatted in UTC, as getCurrentBJTimeStr
		// does.
		return (now.toMillis(true) + 8l * HourUnit) / 1000l;
	}

	/**
	 * 返回当前时间如：2013-01-14 16:16:16
	 * @return
	 */
	public static String getCurrentBJTimeStr() {
		// Already shifted by eight hours, so formatting in UTC is what makes the output show
		// Beijing time.
		long timestamp = TimeUtil.getCurrentTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date1 = new Date(timestamp * 1000l);
		return formatter.format(date1);
	}

	/**
	 * Shared by both click checks, so a call to one moves the window of the other.
	 */
	private static long lastClickTime;

	/**
	 * 是否双击
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A true result leaves lastClickTime unchanged, so the window counts from the last click
		// that returned false. With clicks at 0, 1000 and 3500 ms, the second returns true and the
		// third false. A difference of 0, or a negative one after the clock moves back, is not a
		// double click.
		if (0 < timeD && timeD < 3000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 是否双击
	 * @return
	 */
	public static boolean isFastDoubleClickone() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Same rule with a 600 ms window.
		if (0 < timeD && timeD < 600) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 获取网络时间
	 * @return
	 * @throws Exception
	 */
	public static long getNetTime() throws Exception {
		URL url = new URL("http://www.bjtime.cn");
		URLConnection uc = url.openConnection();// 生成连接对象
		uc.connect(); // 发出连接
		// getDate gives the response's Date header in milliseconds, or 0 when it is absent. The
		// connection blocks, so call this off the main thread.
		long ld = uc.getDate(); // 取得网站日期时间
		return ld;
	}
}
