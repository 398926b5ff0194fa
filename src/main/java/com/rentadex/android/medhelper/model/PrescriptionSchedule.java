/*
 * Holds the reminder entries of one prescription as a Vector of TimeSchedule. The id constructor
 * queries the time table for that prescription, sorted by weekday and then by remindertime, and
 * init wraps each row in a TimeSchedule.
 */
package com.rentadex.android.medhelper.model;

import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;

import java.util.Vector;

public class PrescriptionSchedule {

    /**
     * The no-argument constructor sets this to an empty Vector, and init replaces it.
     */
    public Vector<TimeSchedule> schedulearray = null;

    public PrescriptionSchedule() {
        // create an empty schedule
        schedulearray = new Vector<TimeSchedule>();

    }

    public void init(Cursor c) {

        // A fresh Vector on each call means calling init again discards earlier entries instead of
        // appending to them.
        schedulearray = new Vector<TimeSchedule>();
        // A cursor from rawQuery starts before the first row, so moveToNext visits each row once.
        // A cursor that has already been advanced would skip the rows before its position. An
        // empty result leaves the Vector empty.
        while (c.moveToNext()) {
            schedulearray.add(new TimeSchedule(c));
        }

    }

    public PrescriptionSchedule(long prescriptionid) {
        // retrieve the schedule of a prescription from the database

        Cursor c = SDB.get().rawQuery(
                "select remindertime, dosage, alarm, weekday from " + "time where prescriptionid=" + prescriptionid
                        + " order by weekday, remindertime", null);
        init(c);
        c.close();
    }
}
