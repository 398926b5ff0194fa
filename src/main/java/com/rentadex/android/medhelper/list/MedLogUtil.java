/*
 * Builds the day's view of logged doses. getScheduleMap reads each doselog row with a positive
 * actual dosage whose actual time lies within the day, joined to its prescription and user, and
 * groups the rows by time of day into ReminderMaps, keeping scheduled and as-needed entries apart.
 * createList moves the time to the start of the day, builds that map and then sets the group
 * statuses. setStatus gives each group a status from whether its scheduled entries are logged and
 * whether any of them still lies ahead of the current clock.
 */
package com.rentadex.android.medhelper.list;

import android.database.Cursor;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;

public class MedLogUtil {
    public static ScheduleMap createList(long timeindex, Long userid) {
        long starttime = CalendarUtilStatic.startOfDayInMillis(timeindex);
        // Passing the day start is enough, because getScheduleMap works out both day bounds again
        // from whatever time it receives.
        ScheduleMap schedule = getScheduleMap(starttime, userid);
        ScheduleUtil.setStatus(schedule);
        return schedule;
    }

    public static ScheduleMap getScheduleMap(long timeindex, Long userid) {
        //get full schedule list
        ScheduleMap schedule = null;
        long time = CalendarUtilStatic.startOfDayInMillis(timeindex);
        long timeendofday = CalendarUtilStatic.endOfDayInMillis(timeindex);
//==================
//get all logged doses of the day
        String sql = //
                "select  doselog._id," + //
                        "doselog.prescriptionid , " +//
                        "doselog.remindertime , " +//
                        "doselog.scheduledtime , " +//
                        "doselog.actualtime , " +//
                        "doselog.scheduleddosage , " +//
                        "doselog.actualdosage , " +//
                        "doselog.inventorytype , " +//
                        "doselog.scheduletype , " +//
                        "prescription.name  ," +//
                        "prescription.medname , " +//
                        "prescription.userid , " +//
                        "user.name" + //
                        " from doselog, prescription, user " + //
                        " where doselog.prescriptionid=prescription._id " +//
                        " and prescription.userid = user._id " +//
                        (userid != null ? " and prescription.userid = " + userid //
                                : " and user.suspended = 0 ")//
                        +//
                        " and actualdosage>0" + //
                        " and actualtime>=" + time + " and actualtime<=" + timeendofday;

        Cursor c = SDB.get().rawQuery(sql, null);
        D.D("Doselog size:" + c.getCount());
        // With a userid only that user's doses are read; without one, doses of every user who is
        // not suspended are read.
        schedule = new ScheduleMap(ScheduleMap.TYPE_DEFAULT);
        while (c.moveToNext()) {
            Reminder reminder = new Reminder();
            reminder.doselogid = c.getLong(0);
            reminder.prescriptionid = c.getLong(1);
            reminder.remindertime = c.getInt(2);
            reminder.scheduledtime = c.getLong(3);
            reminder.actualtime = c.getLong(4);
            reminder.scheduleddosage = c.getFloat(5);
            reminder.actualdosage = c.getFloat(6);
            reminder.inventorytype = c.getInt(7);
            reminder.scheduletype = c.getInt(8);
            // Every row read here is a dose that has already been logged, so each Reminder is
            // marked complete.
            reminder.complete = 1;
            reminder.prescriptionname = c.getString(9);
            reminder.medicationname = c.getString(10);
            reminder.userid = c.getLong(11);
            reminder.profilename = c.getString(12);

            // Rows are grouped by the time of day of their actual log time, so doses of different
            // prescriptions logged at the same time of day share one ReminderMap.
            long reminderindex = DateUtilStatic.timeofday(reminder.actualtime);

            if (!schedule.map.containsKey(reminderindex)) {
                //create a remindermap
                schedule.map.put(reminderindex, new ReminderMap(reminderindex, userid));
            }
            // Scheduletype 0 marks a scheduled dose and any other value an as-needed one. Both
            // inner maps are keyed by the doselog id as text, so each row gets its own entry and
            // the TreeMap orders them as strings, for example "10" before "9".
            if (reminder.scheduletype == 0) {
                schedule.map.get(reminderindex).map.put(Long.toString(reminder.doselogid), reminder);
            } else {
                schedule.map.get(reminderindex).asneeded.put(Long.toString(reminder.doselogid), reminder);
            }

        }
        c.close();
//==============================
        return schedule;
    }

    public static void setStatus(ScheduleMap schedule) {
        Clock clock = new Clock();
//set scheduled, completed flags
        for (ReminderMap rm : schedule.map.values()) {
            D.D("remindermap loop:");
            boolean complete = false;
            boolean incomplete = false;
            boolean future = false;
            for (Reminder r : rm.map.values()) {
                // One entry scheduled after the current time is enough to mark the whole group as
                // future.
                if (r.scheduledtime > clock.nowstatic) {
                    future = true;
                }
                if (r.complete == 1) {
                    complete = true;
                } else {
                    incomplete = true;
                }

            }
            // Only the scheduled map is examined. Two logged entries give COMPLETE, one logged and
            // one not gives PARTIAL, and none logged gives INCOMPLETE, or FUTURE if any entry is
            // still ahead. A group whose scheduled map is empty matches no branch and keeps the
            // status it already had.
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
            rm.status_complete = complete;
            // The overdue flag is set here but never cleared.
            if (incomplete && !future) rm.status_overdue = true;
        }
    }


}
