package com.rentadex.android.medhelper;

import android.content.ContentValues;
import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.util.Clock;

import static org.junit.Assert.assertEquals;

/**
 * Profiles, prescriptions, their times and dose logs written as the app's edit screens write them,
 * for the schedule, med log and reminder tests. Times are static (wall clock) millis.
 */
public class ScheduleFixture {

    /** The end date the prescription editor stores for "no end date". */
    public static final long NO_END = 2051291520000L;

    public static long profile(String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("namefirst", name);
        return SDB.get().insert("user", null, v);
    }

    /**
     * A scheduled prescription tracking a supply of 30 from its start day. pattern 0 daily, 1
     * monthly, 2 weekly.
     */
    public static long prescription(long userid, String name, int pattern, long startdate, long enddate) {
        ContentValues v = new ContentValues();
        v.put("userid", userid);
        v.put("name", name);
        v.put("medname", name + " 10mg");
        v.put("startdate", startdate);
        v.put("startdatedynamic", Clock.toDynamic(startdate));
        v.put("enddate", enddate);
        v.put("enddatedynamic", Clock.toDynamic(enddate));
        v.put("schedulepattern", pattern);
        v.put("interval", 1);
        v.put("scheduletype", 0);
        v.put("trackinventory", 1);
        v.put("inventory", 30);
        v.put("currentinventory", 30);
        v.put("lowinventory", 5);
        v.put("inventorysetdate", startdate);
        v.put("inventorysetdatedynamic", Clock.toDynamic(startdate));
        return SDB.get().insert("prescription", null, v);
    }

    /** A reminder time (minutes after midnight) of one dose; weekday 0 = every day, 1 = Sunday. */
    public static void time(long prescriptionid, int remindertime, float dosage, int weekday) {
        ContentValues v = new ContentValues();
        v.put("prescriptionid", prescriptionid);
        v.put("remindertime", remindertime);
        v.put("dosage", dosage);
        v.put("weekday", weekday);
        v.put("alarm", 1);
        SDB.get().insert("time", null, v);
    }

    /** A dose logged for a scheduled time, as the reminder list logs it. */
    public static void logged(long prescriptionid, int remindertime, long scheduledtime, float dosage, long actualtime) {
        ContentValues v = new ContentValues();
        v.put("prescriptionid", prescriptionid);
        v.put("remindertime", remindertime);
        v.put("scheduledtime", scheduledtime);
        v.put("scheduledtimedynamic", Clock.toDynamic(scheduledtime));
        v.put("actualtime", actualtime);
        v.put("actualtimedynamic", Clock.toDynamic(actualtime));
        v.put("scheduleddosage", dosage);
        v.put("actualdosage", dosage);
        v.put("scheduletype", 0);
        SDB.get().insert("doselog", null, v);
    }

    public static float currentInventory(long prescriptionid) {
        Cursor c = SDB.get().rawQuery("select currentinventory from prescription where _id=?",
                new String[]{String.valueOf(prescriptionid)});
        c.moveToFirst();
        float f = c.getFloat(0);
        c.close();
        return f;
    }

    /** The dosage of the one dose logged for that prescription. */
    public static float loggedDosage(long prescriptionid) {
        Cursor c = SDB.get().rawQuery("select actualdosage from doselog where prescriptionid=?",
                new String[]{String.valueOf(prescriptionid)});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        float f = c.getFloat(0);
        c.close();
        return f;
    }
}
