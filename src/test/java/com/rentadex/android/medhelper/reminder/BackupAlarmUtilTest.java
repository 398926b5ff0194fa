/*
 * Saves one BackupSchedule with interval 1 and time 0, then compares
 * BackupAlarmUtil.getNextBackupTime with a Calendar built from the current moment. Pattern 0 is
 * used as daily and 1 as monthly, as the test names say.
 */
package com.rentadex.android.medhelper.reminder;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.model.BackupSchedule;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * When the next scheduled backup falls, for the daily and monthly patterns.
 */
public class BackupAlarmUtilTest extends AppTestBase {

    private static void schedule(int pattern, int dayOfMonth, boolean state) {
        BackupSchedule schedule = new BackupSchedule();
        schedule.schedulepattern = pattern;
        schedule.interval = 1;
        schedule.time = 0;
        schedule.dayofmonth = dayOfMonth;
        schedule.state = state;
        schedule.save();
    }

    @Test
    public void aDailyBackupAtMidnightIsNextDueTomorrow() {
        schedule(0, 1, true);
        // The expected value is tomorrow at 00:00:00.000 in the default time zone, since time 0 is
        // midnight.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 1);
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        assertEquals(next.getTimeInMillis(), BackupAlarmUtil.getNextBackupTime());
    }

    @Test
    public void aMonthlyBackupIsNextDueOnItsDayNextMonth() {
        schedule(1, 1, true);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(BackupAlarmUtil.getNextBackupTime());
        Calendar now = Calendar.getInstance();
        // The month wraps with % 12, so a run in December (11) expects January (0); the year is
        // not checked.
        assertEquals((now.get(Calendar.MONTH) + 1) % 12, next.get(Calendar.MONTH));
        assertEquals(1, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE));
    }

    /**
     * Day 31 falls on each month's last day, this month's unless today is already that day.
     */
    @Test
    public void aMonthlyBackupOnDay31IsNextDueOnTheLastDayOfItsMonth() {
        schedule(1, 31, true);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(BackupAlarmUtil.getNextBackupTime());
        Calendar due = Calendar.getInstance();
        // On the month's last day the expected month moves on by one; getActualMaximum then gives
        // that month's length, such as 28 or 30.
        if (due.get(Calendar.DAY_OF_MONTH) == due.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            due.add(Calendar.MONTH, 1);
        }
        assertEquals(due.get(Calendar.MONTH), next.get(Calendar.MONTH));
        assertEquals(due.getActualMaximum(Calendar.DAY_OF_MONTH), next.get(Calendar.DAY_OF_MONTH));
    }
}
