package com.brirenex.cavagrande.utils;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dates as the server writes them ("yyyy-MM-dd HH:mm:ss", local time) and as they are shown.
 */
public class DateUtils {

    public static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";

    /**
     * Accepted by getGC, longest first: a server stamp, a stamp without seconds, a bare date.
     */
    static final String[] FORMATS = {DATETIME, "yyyy-MM-dd HH:mm", DATE};

    /**
     * Null when s is not wholly one of FORMATS.
     */
    public static GregorianCalendar getGC(String s) {
        if (s == null)
            return null;
        s = s.trim();
        for (String format : FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = sdf.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(d);
                return gc;
            }
        }
        return null;
    }

    /**
     * Month is zero-based; the time is midnight.
     */
    public static GregorianCalendar getGC(int y, int m0, int d) {
        return new GregorianCalendar(y, m0, d);
    }

    public static boolean validFormat(String s) {
        return getGC(s) != null;
    }

    public static String getDate(GregorianCalendar gc) {
        return new SimpleDateFormat(DATE, Locale.US).format(gc.getTime());
    }

    public static String getDatetime(GregorianCalendar gc) {
        return new SimpleDateFormat(DATETIME, Locale.US).format(gc.getTime());
    }

    public static String getLocalizedDate(Date d) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(d);
    }

    public static String getLocalizedDateTime(Date d) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(d);
    }

    /**
     * "HH:mm".
     */
    public static String getSimpleTime(GregorianCalendar gc) {
        return getSimpleTime(gc, "HH:mm");
    }

    public static String getSimpleTime(GregorianCalendar gc, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(gc.getTime());
    }

    /**
     * Relative text such as "5 minutes ago"; "" for null.
     */
    public static String timeAgo(GregorianCalendar gc) {
        if (gc == null)
            return "";
        return android.text.format.DateUtils.getRelativeTimeSpanString(gc.getTimeInMillis(), getNow(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Time left until millis: finished when past; with at least one day left, days (as a string)
     * and hours (as a number) through fmtDays; otherwise hours (a number) and minutes (a string)
     * through fmtHours. Example: 1 day 2 hours 5 minutes with "%sgg : %02dh" gives "1gg : 02h".
     */
    public static String timeTo(long millis, String fmtDays, String fmtHours, String finished) {
        long now = getNow();
        if (millis < now)
            return finished;
        long seconds = (millis - now) / 1000;
        long m = (seconds / 60) % 60;
        long h = (seconds / 3600) % 24;
        long d = seconds / (3600 * 24);
        if (d > 0)
            return String.format(fmtDays, "" + d, h);
        return String.format(fmtHours, h, "" + m);
    }

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static long minsDiff(long from, long to) {
        return (to - from) / android.text.format.DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * Calendar days from a to b, counted on day boundaries: 23:00 to 01:00 the next day is 1.
     */
    public static long daysDiff(GregorianCalendar a, GregorianCalendar b) {
        return Math.round((midnight(b) - midnight(a)) / (double) android.text.format.DateUtils.DAY_IN_MILLIS);
    }

    public static boolean differentDays(GregorianCalendar a, GregorianCalendar b) {
        return a.get(Calendar.YEAR) != b.get(Calendar.YEAR)
                || a.get(Calendar.DAY_OF_YEAR) != b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Full years from birth to now (an age).
     */
    public static int yearsDiff(GregorianCalendar birth, GregorianCalendar now) {
        int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))
            years--;
        return years;
    }

    private static long midnight(GregorianCalendar gc) {
        return new GregorianCalendar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
    }
}
