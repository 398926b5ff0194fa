/*
 * Works out when the scheduled backup alarm and the hourly retry alarm should fire.
 * getNextBackupTime reads the saved BackupSchedule and returns 0 when it is switched off.
 * Otherwise it picks the next time for the daily, monthly or day-of-week pattern and passes it
 * through Clock.toDynamic. getNextRepeatBackupTime gives the current time plus one hour while a
 * backup error is stored and fewer than MAX_REPEAT_COUNT retries have been counted, else 0.
 * Callers set an alarm only for values later than now, so 0 means no alarm.
 */
package com.rentadex.android.medhelper.reminder;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.model.BackupSchedule;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.PrefUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class BackupAlarmUtil {

    public static long getNextBackupTime() {
        BackupSchedule schedule = new BackupSchedule();
        if (!schedule.state) {
            return 0;
        }

        long now = Clock.newStatic();
        Calendar cal = Clock.newStaticCalendar();
        cal.setTimeInMillis(now);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        long startofday = CalendarUtilStatic.startOfDayInMillis(now);

        long time = schedule.time;
        int pattern = schedule.schedulepattern;
        int interval = schedule.interval;
        int dow = schedule.weekday;
        int dom = schedule.dayofmonth;

        // Start with today at the scheduled time of day; each branch keeps this only if today
        // qualifies and that time is still ahead.
        long nextTime = DateUtilStatic.timeofdayToMillis(time, startofday);
        if (pattern == LT.PATTERN_DAILY) {
            // Daily runs on days of the month that are multiples of interval. With interval 3 on
            // day 7, runningday is 3 and diff is 2, giving day 9; on day 6 after the time has
            // passed, diff is 3, also giving day 9.
            if ((day % interval) != 0 || nextTime <= now) {
                int runningday = (day / interval) + 1;
                int diff = (runningday * interval) - day;
                nextTime = CalendarUtilStatic.startOfDayInMillis(CalendarUtilStatic.addDays(now, diff));
                nextTime = DateUtilStatic.timeofdayToMillis(time, nextTime);
            }

        } else if (pattern == LT.PATTERN_MONTHLY) {
            // Pattern 1 runs monthly on dom, or on the last day of a shorter month. Today is kept
            // only if that time is still ahead; a later day stays in this month; otherwise the
            // backup moves to next month.
            int thisdom = Math.min(dom, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            if (day == thisdom && nextTime > now) {
            } else {
                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                Calendar nextDate = Calendar.getInstance(timeZone);
                int y = year;
                int m = month;
                if (day < thisdom) {
                } else if (month >= 11) {
                    y = year + 1;
                    m = 0;
                } else {
                    m = month + 1;

                }
                // time holds minutes past midnight, split here into hour and minute. The day is
                // set to 1 first so the month's real length can be read before dom is clamped,
                // e.g. dom 31 lands on the 28th in a 28-day February.
                nextDate.set(y, m, 1, (int) time / 60, (int) time % 60);
                nextDate.set(Calendar.DAY_OF_MONTH, Math.min(dom, nextDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
                nextTime = nextDate.getTimeInMillis();
            }

        } else if (pattern == LT.PATTERN_DAYOFWEEK) {
            // dow is compared straight with Calendar.DAY_OF_WEEK, so it must use the same 1
            // (Sunday) to 7 numbering. Thursday (5) to Monday (2) gives 7 - 5 + 2 = 4 days; Monday
            // to Thursday gives 3.
            if (weekday == dow && nextTime > now) {
            } else {
                int diff = 7 - weekday + dow;  //today is on or after the scheduled day: next week
                if (weekday < dow) {  //weeday is earlier in the week
                    diff = dow - weekday;
                }
                nextTime = CalendarUtilStatic.startOfDayInMillis(CalendarUtilStatic.addDays(now, diff));
                nextTime = DateUtilStatic.timeofdayToMillis(time, nextTime);
            }

        } else {
            // Any other pattern value yields 0 before the conversion.
            nextTime = 0;
        }

        // convert to dynamic
        nextTime = Clock.toDynamic(nextTime);
        return nextTime;
    }

    /**
     * Retries come one hour apart, so a MAX_REPEAT_COUNT of 24 spans about a day.
     */
    public static final int REPEAT_INTERVAL = 1000 * 60 * 60; //60 minutes
    public static final int ERROR_NOTIFICATION_INTERVAL = 1000 * 60 * 60 * 24; //once a day
    public static final int MAX_REPEAT_COUNT = 24;  //24 tries then quit

    public static long getNextRepeatBackupTime(int count) {
        long nextTime = 0;
        BackupSchedule schedule = new BackupSchedule();
        if (schedule.state) {
            PrefUtil prefs = new PrefUtil(Globo.app);
            String errorRecord = prefs.getBackupError();

            // With an error stored, count 23 gives now plus one hour; count 24 or an empty error
            // record gives 0, which ends the retries.
            if (!errorRecord.isEmpty() && count < MAX_REPEAT_COUNT) {
                nextTime = System.currentTimeMillis() + REPEAT_INTERVAL;
            }
        }
        return nextTime;
    }
}
