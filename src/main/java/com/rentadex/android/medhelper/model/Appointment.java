/*
 * Holds one appointment row. It is filled either from a cursor the caller has positioned, or by
 * row id through SDB.
 */
package com.rentadex.android.medhelper.model;

import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;

public class Appointment {

    public long id;

    public long time;

    public int earlyminutes;

    public int type;

    public String note;

    public long foreignid;

    public String label;

    public long userid;

    public Appointment() {
        // blank appointment
    }

    /**
     * This path never assigns id, so id stays 0 unless the caller sets it.
     */
    public Appointment(Cursor c) {
        init(c);
    }

    /**
     * Reads positions 1 to 7 and skips position 0. A caller's cursor must put _id first and follow
     * the column order of the row-id query.
     */
    public void init(Cursor c) {
        time = c.getLong(1);
        earlyminutes = c.getInt(2);
        type = c.getInt(3);
        note = c.getString(4);
        foreignid = c.getLong(5);
        label = c.getString(6);
        userid = c.getLong(7);
    }

    public Appointment(long rowid) {
        // The id is taken from the argument rather than from the cursor, because init does not
        // read column 0.
        id = rowid;
        String query = "Select _id,time,earlyminutes,type,note,foreignid,label,userid from appointment where _id ="
                + rowid;

        Cursor c = SDB.get().rawQuery(query, null);
        c.moveToFirst();
        try {
            init(c);
        } finally {
            // Closing in finally releases the cursor even when init throws, for example when no
            // row matched rowid.
            c.close();
        }
    }

}
