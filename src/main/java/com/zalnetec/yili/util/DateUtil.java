/*
 * Formats Date values as fixed-pattern strings and parses date strings back. Every call builds a
 * new SimpleDateFormat through getFormatter, so no formatter instance is shared between calls or
 * threads. Each format helper turns a null date into an empty string. The string parsers print the
 * stack trace on a ParseException and return an empty string or null. getFormatForNews chains the
 * parser with isToday and isToYear to pick a shorter display form for recent times.
 */
package com.zalnetec.yili.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class DateUtil {

    public final static String YYYY = "yyyy";

    public final static String MM = "MM";

    public final static String DD = "dd";

    public final static String YYYY_MM_DD = "yyyy-MM-dd";

    public final static String YYYY_MM = "yyyy-MM";

    public final static String HH_MM_SS = "HH:mm:ss";

    public final static String HH_MM = "HH:mm";

    public final static String MM_DD_HH_MM = "MM-dd HH:mm";

    public final static String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";

    /**
     * The formatStr_ fields are static but not final, so they can be reassigned at run time;
     * formatStr holds the four strings as they stood when the class was initialized.
     */
    public static String formatStr_yyyyMMddHHmmssS = "yyyy-MM-dd HH:mm:ss.S";

    public static String formatStr_yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";

    public static String formatStr_yyyyMMddHHmm = "yyyy-MM-dd HH:mm";

    public static String formatStr_yyyyMMddHH = "yyyy-MM-dd HH";

    public static String formatStr_yyyyMMdd = "yyyy-MM-dd";

    public static String formatStr_yyyyMMddcn = "yyyy年MM月dd日";

    public static String formatStr_MMDD = "M/d";

    public static String[] formatStr = {
            formatStr_yyyyMMddHHmmss, formatStr_yyyyMMddHHmm, formatStr_yyyyMMddHH,
            formatStr_yyyyMMdd
    };

    public static String yymmddFormat(Date inDate) {
        return inDate == null ? "" : getFormatter(YYYY_MM_DD).format(inDate);
    }

    public static String yymmddhhmmformat(Date inDate) {
        return inDate == null ? "" : getFormatter(YYYY_MM_DD_HH_MM).format(inDate);
    }

    public static String hhmmssFormat(Date inDate) {

        return inDate == null ? "" : getFormatter(HH_MM_SS).format(inDate);

    }

    public static String hhmmFormat(Date inDate) {

        return inDate == null ? "" : getFormatter(HH_MM).format(inDate);

    }

    public static String mmddhhmmFormat(Date inDate) {
        return inDate == null ? "" : getFormatter(MM_DD_HH_MM).format(inDate);
    }

    public static String mmddFormat(Date inDate) {
        return inDate == null ? "" : getFormatter(formatStr_MMDD).format(inDate);
    }

    /**
     * Each call returns a new formatter that uses the device's default locale and time zone, so
     * every format and parse result here depends on both.
     */
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat getFormatter(String parttern) {
        return new SimpleDateFormat(parttern);
    }

    /**
     * 判断传入的日期是不是跟当前日期是同一天
     *
     * @param date
     * @return
     */
    public static boolean isToday(Date date) {
        // Compares the two dates as yyyy-MM-dd strings, so any two times on the same calendar day
        // match; a null date returns false.
        Date nowDate = new Date();
        if (date != null) {
            String nowTime = yymmddFormat(nowDate);
            String timeDate = yymmddFormat(date);
            if (nowTime.equals(timeDate)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isToYear(Date date) {
        // The time zone is set to GMT+8 before the current year is read, and the same calendar
        // then reads the year of date, so both years are taken in GMT+8.
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        if (date != null) {
            int nowdateyear = rightNow.get(Calendar.YEAR);
            rightNow.setTime(date);
            int dateyear = rightNow.get(Calendar.YEAR);
            if (nowdateyear == dateyear) {
                return true;
            }
        }
        return false;
    }


    /**
     * 返回2014-04-04的string数组 [0] = 2014 [1] = 4 [2] = 4
     *
     * @param tmp
     * @return
     */
    public static String[] getFormatTime(String tmp) {
        // Null or empty input and input that fails to parse both return null. Calendar.MONTH
        // counts from zero, which is why 1 is added.
        if (!TextUtils.isEmpty(tmp)) {
            SimpleDateFormat formatter = new SimpleDateFormat(YYYY_MM_DD);
            Date date;
            try {
                date = formatter.parse(tmp);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return new String[]{calendar.get(Calendar.YEAR) + "",
                        calendar.get(Calendar.MONTH) + 1 + "",
                        calendar.get(Calendar.DAY_OF_MONTH) + ""};
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Parsing and then formatting with the same pattern pads single-digit fields, so a month
     * written as 4 comes back as 04. Unparseable input gives an empty string.
     */
    public static String getFormatYYYYMMDD(String tmp) {
        if (!TextUtils.isEmpty(tmp)) {
            SimpleDateFormat formatter = new SimpleDateFormat(YYYY_MM_DD);
            Date date;
            try {
                date = formatter.parse(tmp);
                return yymmddFormat(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 将 yyyy-MM-dd HH:mm 格式的时间转换成具体的显示格式
     * 今天:显示时间  如 时:分
     * 今天之前当年:显示日期 如 月-日 时:分
     * 之前:显示年月日 如 年-月-日 时:分
     *
     * @param tmp
     * @return
     */
    public static String getFormatForNews(String tmp) {
        if (!TextUtils.isEmpty(tmp)) {
            SimpleDateFormat formatter = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
            Date date;
            try {
                date = formatter.parse(tmp);
                // isToday is tested first because a time from today also passes isToYear. The
                // ternary then falls back from HH:mm to MM-dd HH:mm to the full yyyy-MM-dd HH:mm.
                boolean isToDay = isToday(date);
                boolean toyear = isToYear(date);
                return isToDay ? hhmmFormat(date) : toyear ? mmddhhmmFormat(date) : yymmddhhmmformat(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


}
