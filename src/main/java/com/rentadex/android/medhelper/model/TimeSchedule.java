package com.rentadex.android.medhelper.model;

import android.database.Cursor;

public class TimeSchedule {

    // a time schedule specifies the details
    // of when this prescription is expected to be taken

    public int remindertime;

    public int weekday;

    public float dosage;

    public boolean alarm;

    public TimeSchedule() {
        // blank timeschedule
    }

    public TimeSchedule(Cursor c) {
        init(c);
    }

    /**
     * Index order is remindertime, dosage, alarm, weekday, matching the select in
     * PrescriptionSchedule rather than the field order.
     */
    public void init(Cursor c) {
        remindertime = c.getInt(0);
        dosage = c.getFloat(1);
        alarm = c.getInt(2) != 0;
        weekday = c.getInt(3);
    }

}
