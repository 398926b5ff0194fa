/*
 * Checks which days of a span get a dose in the day's schedule. It covers a weekly prescription
 * and a monthly one begun on a month's 31st. Prescriptions come from ScheduleFixture, and each day
 * is asked of ScheduleUtil.createList.
 */
package com.rentadex.android.medhelper.list;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.DateUtilStatic;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.rentadex.android.medhelper.ScheduleFixture.NO_END;
import static com.rentadex.android.medhelper.ScheduleFixture.prescription;
import static com.rentadex.android.medhelper.ScheduleFixture.profile;
import static com.rentadex.android.medhelper.ScheduleFixture.time;
import static org.junit.Assert.assertEquals;

/**
 * The days a weekly and a monthly prescription fall on.
 */
public class ScheduleUtilTest extends AppTestBase {

    private static long day(int year, int month, int dayofmonth) {
        // The picker's millis are cut to whole seconds: 1234567 becomes 1234000.
        return DateUtilStatic.datetimePickerToMillis(year, month, dayofmonth, 0, 0) / 1000 * 1000;
    }

    /** The days from..to (inclusive) on which the day's schedule lists a dose. */
    private static List<Integer> dueDays(long from, long to) {
        List<Integer> due = new ArrayList<Integer>();
        // Steps one day at a time with nextDay, with both ends included. It keeps the day of month
        // of each day whose list map is not empty.
        for (long d = from; d <= to; d = CalendarUtilStatic.nextDay(d)) {
            if (!ScheduleUtil.createList(d, null).map.isEmpty()) due.add(DateUtilStatic.dayofMonth(d));
        }
        return due;
    }

    @Test
    public void aWeeklyPrescriptionFallsOnItsWeekday() {
        // Sunday 2 March 2031; the dose is on Wednesdays (weekday 4, Sunday = 1)
        long start = day(2031, Calendar.MARCH, 2);
        long p = prescription(profile("Ann"), "Aspirin", 2, start, NO_END);
        time(p, 8 * 60, 1, 4);

        assertEquals(Arrays.asList(5, 12), dueDays(start, day(2031, Calendar.MARCH, 15)));
    }

    @Test
    public void aMonthlyPrescriptionFallsOnItsDayOrTheLastDayOfAShorterMonth() {
        // Started on a 31st, the monthly dose lands on the 28th of a 28-day February, the 31st of
        // March and the 30th of April.
        long p = prescription(profile("Ann"), "Aspirin", 1, day(2031, Calendar.JANUARY, 31), NO_END);
        time(p, 8 * 60, 1, 0);

        assertEquals(Arrays.asList(28), dueDays(day(2031, Calendar.FEBRUARY, 1), day(2031, Calendar.FEBRUARY, 28)));
        assertEquals(Arrays.asList(31), dueDays(day(2031, Calendar.MARCH, 1), day(2031, Calendar.MARCH, 31)));
        assertEquals(Arrays.asList(30), dueDays(day(2031, Calendar.APRIL, 1), day(2031, Calendar.APRIL, 30)));
    }
}
