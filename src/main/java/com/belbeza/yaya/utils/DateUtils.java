package com.belbeza.yaya.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final long SEVEN_DAYS = 7L * 24 * 60 * 60 * 1000;

    /**
     * "yyyy-MM-dd HH:mm:ss", the form the app stores and compares times in.
     */
    public static String dateToStr(Date date) {
        return format(date, DATE_TIME);
    }

    public static Date strToDate(String str, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", the server's "yyyy-MM-ddTHH:mm:ss[.fff]" or a bare date; null if
     * none fits.
     */
    private static Date parse(String str) {
        if (str == null) {
            return null;
        }
        String s = str.trim().replace('T', ' ');
        int dot = s.indexOf('.');
        if (dot > 0) {
            s = s.substring(0, dot);
        }
        Date date = strToDate(s, DATE_TIME);
        return date != null ? date : strToDate(s, DATE);
    }

    /**
     * True when first is the same moment as second or later; false if either does not parse.
     */
    public static boolean compareTwoTime(String first, String second) {
        Date a = parse(first);
        Date b = parse(second);
        return a != null && b != null && !a.before(b);
    }

    public static boolean IsToday(String time) {
        Date date = parse(time);
        return date != null && format(date, DATE).equals(format(new Date(), DATE));
    }

    /**
     * True when the time lies within the last seven days.
     */
    public static boolean IsBetweenSevenDay(String time) {
        Date date = parse(time);
        if (date == null) {
            return false;
        }
        long age = System.currentTimeMillis() - date.getTime();
        return age >= 0 && age <= SEVEN_DAYS;
    }

    /**
     * Age in whole years of a "yyyy-MM-dd" birthday; 0 if it does not parse.
     */
    public static int getAgeByBirthday(String birthday) {
        Date date = parse(birthday);
        return date == null ? 0 : getAgeByBirthday(date);
    }

    public static int getAgeByBirthday(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    public static String getTodayTime(String format) {
        return format(new Date(), format);
    }

    /**
     * The day after date, both in the given format; date itself if it does not parse.
     */
    public static String getSpecifiedDayAfter(String date, String format) {
        Date d = strToDate(date, format);
        if (d == null) {
            return date;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return format(c.getTime(), format);
    }

    /**
     * A server time as a date, "2018-03-01T08:00:00" -> "2018.03.01".
     */
    public static String dealDateFormat(String time) {
        Date date = parse(time);
        return date == null ? time : format(date, "yyyy.MM.dd");
    }

    /**
     * A server time as date and time, "2018-03-01T08:00:00" -> "2018-03-01 08:00:00".
     */
    public static String dealDateFormatHourSecond(String time) {
        Date date = parse(time);
        return date == null ? time : format(date, DATE_TIME);
    }
}
