/*
 * Mirrors the one-row backup_schedule table. The constructor loads the first row through SDB into
 * the fields, and save writes all of them back to that table.
 */
package com.rentadex.android.medhelper.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;

public class BackupSchedule {

    // there is only one record
    // in this table
    public int schedulepattern;

    public int interval;

    public int time;

    public int weekday;

    public int dayofmonth;

    public boolean state;

    public BackupSchedule() {
        // get the data from the database and store it in this class
        String query = "select " + "schedulepattern, interval, time, weekday, dayofmonth, state "
                + "from backup_schedule";
        Cursor c = SDB.get().rawQuery(query, null);
        // With an empty table there is no first row, so init has nothing to read.
        c.moveToFirst();
        init(c);
        c.close();
    }

    public void init(Cursor c) {
        schedulepattern = c.getInt(0);
        interval = c.getInt(1);
        time = c.getInt(2);
        weekday = c.getInt(3);
        dayofmonth = c.getInt(4);
        // Any nonzero stored value becomes true, and only 0 becomes false.
        state = c.getInt(5) == 0 ? false : true;
    }

    public void save() {
        ContentValues values = new ContentValues();

        values.put("schedulepattern", schedulepattern);
        values.put("interval", interval);
        values.put("time", time);
        values.put("weekday", weekday);
        values.put("dayofmonth", dayofmonth);
        // The boolean goes in through the Boolean overload of ContentValues. init turns any
        // nonzero integer read back into true.
        values.put("state", state);

        // The update has no where clause, so it rewrites every row, consistent with the table
        // holding one record.
        SDB.get().update("backup_schedule", values, null, null);
    }

}
