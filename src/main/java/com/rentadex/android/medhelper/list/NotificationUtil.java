/*
 * Gathers the scheduled reminders that still need a dose, for the notification list. createList
 * asks getActivePrescriptionsToday which prescriptions are due on a day. It then has
 * addReminderTime turn matching rows of the time table into Reminders: today's up to now, and in
 * the morning also yesterday's late reminders. Reminders that already have a doselog row are
 * skipped. setStatus then labels each time group and drops any group whose reminders are all
 * complete; all three steps fill and change the one ScheduleMap created here.
 */
package com.rentadex.android.medhelper.list;

import android.database.Cursor;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

public class NotificationUtil {

    public static ScheduleMap createList() {
        long now=Clock.newStatic();
        int timeofday=DateUtilStatic.timeofday(now);
        int remindbefore = 240;
        int startofday = 1200;
        int reminderoffset = timeofday + remindbefore;
        // With these values, a time of day of 600 counts as morning and gives an offset of 840, so
        // yesterday's reminders at 840 or later are added as overdue. At 1300 it is not morning,
        // and yesterday is not checked.
        boolean morning = timeofday < startofday ? true : false;

        long todaydate = CalendarUtilStatic.startOfDayInMillis(now);
        long yesterdaydate = CalendarUtilStatic.addDays(todaydate, -1);
        ScheduleMap relevant = new ScheduleMap(ScheduleMap.TYPE_NOTIFICATION_REMINDER);
//Get today's reminders up to the current time of day
        addReminderTime(
                todaydate,
                "select time._id,time.prescriptionid,time.remindertime,time.dosage,time.timedescription,prescription.name,prescription.inventorytype,prescription.medname,prescription.schedulepattern,time.weekday,prescription.userid,user.name from time, prescription, user  where time.prescriptionid=prescription._id and prescription.userid = user._id  and remindertime<=" + timeofday +//
                        " and prescriptionid in " + getActivePrescriptionsToday(todaydate), relevant);

//Get OVERDUE reminders() from the day before
//these are the reminders from the reminder offset up to the end of that day
        if (morning) {
            // The active list is worked out again for yesterday, because a daily interval or a
            // monthly pattern can make a prescription due on one day and not on the next.
            addReminderTime(
                    yesterdaydate,
                    "select time._id,time.prescriptionid,time.remindertime,time.dosage,time.timedescription,prescription.name,prescription.inventorytype,prescription.medname,prescription.schedulepattern,time.weekday ,prescription.userid,user.name from time ,prescription, user " +//
                            " where time.prescriptionid=prescription._id " +//
                            " and prescription.userid = user._id " + //
                            " and remindertime>=" + (reminderoffset) + //
                            " and prescriptionid in " + getActivePrescriptionsToday(yesterdaydate), relevant);
        }
//set status
        setStatus(relevant);
        return relevant;
    }

    //add this list of reminders from a query.
    public static void addReminderTime(long day, String sql, ScheduleMap relevant) {
        // Columns are read by position, so any query passed in must select the same twelve
        // columns, in the same order, as the two queries built in createList.
        Cursor c = SDB.get().rawQuery(sql, null);
        D.D("sql_time: " + sql);
        D.D("valid count:" + c.getCount());
        while (c.moveToNext()) {
//get times, dosage, prescription
            long prescriptionid = c.getLong(1);
            // Turns the row's time of day on the given day into milliseconds, the form that
            // doselog.scheduledtime holds, so the doselog lookup below can match it exactly.
            long scheduledTime = DateUtilStatic.timeofdayToMillis(c.getInt(2), day);
//check doselog for past reimders
            String sql2 = "select _id from doselog where prescriptionid=" + prescriptionid + " and scheduledtime=" + scheduledTime;
            Cursor c2 = SDB.get().rawQuery(sql2, null);
            int size = c2.getCount();
            c2.close();
            // A doselog row for this prescription at this exact scheduled time, whatever its
            // dosage, means the reminder has been handled, so it is left out. Only reminders not
            // yet logged become Reminders, each with doselogid 0 and complete 0.
            if (size == 0) {
                Reminder r = new Reminder();
                r.doselogid = 0;
                r.prescriptionid = prescriptionid;
                r.remindertime = c.getInt(2);
                r.scheduledtime = scheduledTime;
                r.scheduleddosage = c.getFloat(3);
                r.scheduletype = 0;
                r.complete = 0;
                r.inventorytype = c.getInt(6);
                r.medicationname = c.getString(7);
                r.prescriptionname = c.getString(5);
                r.userid = c.getLong(10);
                r.profilename = c.getString(11);
                int timeofday = r.remindertime;//
                // Dividing milliseconds by 60000 gives minutes since the epoch, so reminders at
                // the same time of day get different group keys today and yesterday.
                long scheduleindex = scheduledTime / 60000;
                int pattern = c.getInt(8);
                int weekday = c.getInt(9);
                D.D("timeof day: " + timeofday);
                // A day-of-week row is added only when the day falls on its weekday; daily and
                // monthly rows have already been filtered by getActivePrescriptionsToday.
                if (pattern == LT.PATTERN_DAYOFWEEK && (pattern == LT.PATTERN_DAYOFWEEK && DateUtilStatic.dayofWeek(day) != weekday)) {
                } else {
// is there this time already?
                    if (relevant.map.containsKey(scheduleindex)) {
// should we add a time
                        if (!relevant.map.get(scheduleindex).map.containsKey(r.scheduledtime + "-" + r.prescriptionid))
// add time
                            relevant.map.get(scheduleindex).map.put(r.scheduledtime + "-" + r.prescriptionid, r);
                    } else {
                        // Entries are keyed by scheduled time and prescription id, so a
                        // prescription appears at most once in a group. A new group takes the
                        // reminder time as its time of day and a null user id.
                        ReminderMap rm = new ReminderMap(timeofday, null);
                        rm.map.put(r.scheduledtime + "-" + r.prescriptionid, r);
                        rm.scheduledtime = r.scheduledtime;
                        relevant.map.put(scheduleindex, rm);
                    }
                }
            }
        }
        c.close();
    }

    /**
     * For maps built by createList, every reminder has complete 0, so each group ends up
     * INCOMPLETE or FUTURE. The COMPLETE branches matter only for maps that contain logged
     * entries.
     */
    public static void setStatus(ScheduleMap schedule) {
        Clock clock = new Clock();
//set scheduled, completed flags
        for (ReminderMap rm : schedule.map.values()) {
            D.D("remindermap loop:");
            boolean complete = false;
            boolean incomplete = false;
            boolean future = false;
            for (Reminder r : rm.map.values()) {
                if (r.scheduledtime > clock.nowstatic) {
                    future = true;
                }
                if (r.complete == 1) {
                    complete = true;
                } else {
                    incomplete = true;
                }

            }
            if (complete && !incomplete) {
                rm.status = ReminderStatus.COMPLETE;
            } else if (complete && incomplete) {
                rm.status = ReminderStatus.PARTIAL;
            } else if (!complete && incomplete && !future) {
                rm.status = ReminderStatus.INCOMPLETE;
            } else if (!complete && incomplete && future) {
                rm.status = ReminderStatus.FUTURE;
            }
            D.D("status: " + rm.status);
        }
        // A second pass removes each group whose status is COMPLETE, so only groups still needing
        // a dose remain.
        Iterator<Long> timeIt = schedule.map.keySet().iterator();
        while (timeIt.hasNext()) {
            long time = timeIt.next();
            ReminderMap rm = schedule.map.get(time);
            if (rm.status == ReminderStatus.COMPLETE)// if all complete
                //remove this
                schedule.map.remove(time);
        }

    }

    //===========================
//scheduled
    public static String getActivePrescriptionsToday(long day) {
        // Returns the due prescription ids as a parenthesised, comma-separated list for an SQL IN
        // clause, for example "(3, 7)", or "()" when none is due. It considers only prescriptions
        // of users who are not suspended, with scheduletype 0 or 2, whose start and end dates
        // enclose the day start.
        Vector<Long> actives = new Vector<Long>();
        long startofday = CalendarUtilStatic.startOfDayInMillis(day);
//get list of active prescriptions when day is between start date and end dates
        String sql = //
                "select " + //
                        "prescription._id, " + //
                        "startdate, " + //
                        " schedulepattern, " + //
                        "interval " + //
                        " from prescription,  " +//
                        "user " + //
                        "where prescription.userid = user._id " + //
                        " and user.suspended=0" + //
                        " and " + //
                        " enddate>=" + startofday + " and startdate<=" + startofday + //
                        " and (scheduletype=0 OR scheduletype = 2) ";
        Cursor c = SDB.get().rawQuery(sql, null);
        while (c.moveToNext()) {
            Long id = c.getLong(0);
            long sd = c.getLong(1);
            int schedulepattern = c.getInt(2);
            int interval = c.getInt(3);
            if (schedulepattern == LT.PATTERN_DAILY) {
                int diff = CalendarUtilStatic.getDaysDiff(day, sd);
                // Daily prescriptions repeat every interval days from the start date; with an
                // interval of 3, a day 6 days after the start is due and a day 7 days after is
                // not.
                if (diff % interval == 0) {
                    actives.add(id);
                }
            } else if (schedulepattern == LT.PATTERN_MONTHLY) {//monthly
                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(sd);
                int start_day_of_month = c1.get(Calendar.DAY_OF_MONTH);
                Calendar c2 = Calendar.getInstance();
                c2.setTimeInMillis(day);
                int c2_day_of_month = c2.get(Calendar.DAY_OF_MONTH);
                c2.setTimeInMillis(CalendarUtilStatic.getEndOfMonth(day));
                int c2_last_day_of_month = c2.get(Calendar.DAY_OF_MONTH);
                long months = CalendarUtilStatic.getMonthsDiff(c1, c2);
                // Monthly prescriptions are due every interval months on the start date's day of
                // month. When that day does not exist in the target month, for example a start on
                // the 31st in a 30-day month, the prescription is due on the last day of that
                // month instead.
                if (months % interval == 0 && (start_day_of_month == c2_day_of_month || (c2_day_of_month == c2_last_day_of_month && start_day_of_month > c2_last_day_of_month))) {
                    actives.add(id);
                }
            } else if (schedulepattern == LT.PATTERN_DAYOFWEEK) {
                // Day-of-week prescriptions are added here without a day check; addReminderTime
                // drops the rows whose weekday does not match. Patterns other than these three add
                // nothing.
                actives.add(id);
            }
        }
//do iteration on list to make the string
        boolean first = true;
        StringBuilder where = new StringBuilder();
        where.append("(");
        for (Long id : actives) {
            if (first) {
                first = false;
            } else {
                where.append(", ");
            }
            where.append(id.toString());
        }
        where.append(")");
        c.close();
        return where.toString();
    }

}
