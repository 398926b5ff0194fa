package com.rentadex.android.medhelper.util;

import java.util.Calendar;

/**
 * Day and month arithmetic on static times (local wall-clock time stored as if it were UTC), so
 * every method works on a UTC calendar and knows no DST.
 */
public class CalendarUtilStatic {

    private static Calendar calendar(long date) {
        Calendar cal = Clock.newStaticCalendar();
        cal.setTimeInMillis(date);
        return cal;
    }

    public static long startOfDayInMillis(long date) {
        Calendar cal = calendar(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * The last millisecond of the day, so it serves as an inclusive upper bound.
     */
    public static long endOfDayInMillis(long date) {
        return addDays(startOfDayInMillis(date), 1) - 1;
    }

    public static long addDays(long date, int days) {
        Calendar cal = calendar(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTimeInMillis();
    }

    public static long nextDay(long date) {
        return addDays(date, 1);
    }

    public static long previousDay(long date) {
        return addDays(date, -1);
    }

    /**
     * Whole days from date2 to date1, positive when date1 is later.
     */
    public static int getDaysDiff(long date1, long date2) {
        return (int) ((startOfDayInMillis(date1) - startOfDayInMillis(date2)) / (24L * 60 * 60 * 1000));
    }

    /**
     * Months from start to current, read in each calendar's own zone.
     */
    public static int getMonthsDiff(Calendar start, Calendar current) {
        return (current.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + current.get(Calendar.MONTH) - start.get(Calendar.MONTH);
    }

    /**
     * The last day of the date's month, at the date's own time of day.
     */
    public static long getEndOfMonth(long date) {
        Calendar cal = calendar(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTimeInMillis();
    }

    public static long getNextMonth(long date) {
        Calendar cal = calendar(date);
        cal.add(Calendar.MONTH, 1);
        return cal.getTimeInMillis();
    }

    public static long getPreviousMonth(long date) {
        Calendar cal = calendar(date);
        cal.add(Calendar.MONTH, -1);
        return cal.getTimeInMillis();
    }

    public static int getDayOfWeek(long date) {
        return DateUtilStatic.dayofWeek(date);
    }

    public static long startOfMinute(long date) {
        return DateUtilStatic.truncateSeconds(date);
    }
}
