/*
 * Pins down CalendarUtilStatic's day and month arithmetic on UTC millis built by at(). The cases
 * include a leap-year February, the year boundary, and a 31st that runs into a shorter month.
 */
package com.rentadex.android.medhelper.util;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * The day and month rules the schedules rest on, in static (UTC) time.
 */
public class CalendarUtilStaticTest {

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the seconds and milliseconds of the current time, so the millis depend
        // only on the fields that are set.
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal.getTimeInMillis();
    }

    @Test
    public void aDayRunsFromMidnightToItsLastMillisecond() {
        long t = at(2024, Calendar.MARCH, 31, 14, 30);
        assertEquals(at(2024, Calendar.MARCH, 31, 0, 0), CalendarUtilStatic.startOfDayInMillis(t));
        assertEquals(at(2024, Calendar.APRIL, 1, 0, 0) - 1, CalendarUtilStatic.endOfDayInMillis(t));
        long start = CalendarUtilStatic.startOfDayInMillis(t);
        // startOfDayInMillis returns a midnight unchanged.
        assertEquals(start, CalendarUtilStatic.startOfDayInMillis(start));
    }

    @Test
    public void daysAreCountedAcrossMonthsAndKeepTheTimeOfDay() {
        long t = at(2024, Calendar.FEBRUARY, 28, 8, 0);
        assertEquals(at(2024, Calendar.MARCH, 1, 8, 0), CalendarUtilStatic.addDays(t, 2));
        assertEquals(at(2024, Calendar.FEBRUARY, 29, 8, 0), CalendarUtilStatic.nextDay(t));
        assertEquals(at(2024, Calendar.FEBRUARY, 27, 8, 0), CalendarUtilStatic.previousDay(t));
        // These times are 26 hours apart yet differ by two calendar days, so the count goes by
        // dates, first argument minus second; the reversed pair below gives -2.
        assertEquals(2, CalendarUtilStatic.getDaysDiff(at(2024, Calendar.MARCH, 1, 1, 0), at(2024, Calendar.FEBRUARY, 28, 23, 0)));
        assertEquals(-2, CalendarUtilStatic.getDaysDiff(t, at(2024, Calendar.MARCH, 1, 0, 0)));
    }

    @Test
    public void monthsEndOnTheirLastDay() {
        assertEquals(at(2024, Calendar.FEBRUARY, 29, 9, 15), CalendarUtilStatic.getEndOfMonth(at(2024, Calendar.FEBRUARY, 3, 9, 15)));
        // getEndOfMonth keeps the time of day, and a time already on the last day stays where it
        // is.
        assertEquals(at(2023, Calendar.APRIL, 30, 9, 15), CalendarUtilStatic.getEndOfMonth(at(2023, Calendar.APRIL, 30, 9, 15)));
        // The month after a 31st is clamped to the next month's last day, here the 28th.
        assertEquals(at(2023, Calendar.FEBRUARY, 28, 0, 0), CalendarUtilStatic.getNextMonth(at(2023, Calendar.JANUARY, 31, 0, 0)));
        assertEquals(at(2022, Calendar.DECEMBER, 15, 0, 0), CalendarUtilStatic.getPreviousMonth(at(2023, Calendar.JANUARY, 15, 0, 0)));

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(at(2023, Calendar.NOVEMBER, 15, 12, 0));
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(at(2024, Calendar.FEBRUARY, 15, 12, 0));
        // November to February counts as three months across the year boundary.
        assertEquals(3, CalendarUtilStatic.getMonthsDiff(start, current));
    }
}
