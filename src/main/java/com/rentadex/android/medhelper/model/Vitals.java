/*
 * Holds one vitals record. The row-id constructor queries it through SDB, and init copies the
 * columns by position. Each optional measurement uses a boxed type, so a column left empty in the
 * database stays null instead of reading as a number.
 */
package com.rentadex.android.medhelper.model;

import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;

public class Vitals {

    /**
     * Set only by the row-id constructor, because init does not read column 0.
     */
    public long id;

    public long time;

    public int daypart;

    public int daypartprefix;

    public int exercise;

    public String note;

    public Float temperature;

    public Integer pulse;

    public Float weight;

    public Float glucose;

    public Float hba1c;

    public Integer pain;

    public Integer systolic;

    public Integer diastolic;

    public Float oxygen;

    public Vitals() {
        // blank object for inserting
    }

    /**
     * This path leaves id at 0, since init starts reading at position 1.
     */
    public Vitals(Cursor c) {
        init(c);
    }

    /**
     * Reads positions 1 to 14. The cursor must put _id at 0 and keep the order of the row-id
     * query.
     */
    public void init(Cursor c) {
        time = c.getLong(1);
        daypart = c.getInt(2);
        daypartprefix = c.getInt(3);
        exercise = c.getInt(4);
        note = c.getString(5);

        // Each measurement from position 6 to 14 follows the same pattern: null when the column is
        // null, otherwise the float or int value.
        if (c.isNull(6)) {
            temperature = null;
        } else {
            temperature = c.getFloat(6);
        }
        if (c.isNull(7)) {
            pulse = null;
        } else {
            pulse = c.getInt(7);
        }
        if (c.isNull(8)) {
            weight = null;
        } else {
            weight = c.getFloat(8);
        }
        if (c.isNull(9)) {
            glucose = null;
        } else {
            glucose = c.getFloat(9);
        }
        if (c.isNull(10)) {
            hba1c = null;
        } else {
            hba1c = c.getFloat(10);
        }
        if (c.isNull(11)) {
            pain = null;
        } else {
            pain = c.getInt(11);
        }
        // Systolic and diastolic are checked separately, so one can be null while the other holds
        // a value.
        if (c.isNull(12)) {
            systolic = null;
        } else {
            systolic = c.getInt(12);
        }
        if (c.isNull(13)) {
            diastolic = null;
        } else {
            diastolic = c.getInt(13);
        }
        if (c.isNull(14)) {
            oxygen = null;
        } else {
            oxygen = c.getFloat(14);
        }
    }

    /**
     * The select returns _id, but the id is assigned from the argument, because init skips that
     * column.
     */
    public Vitals(long rowid) {
        // retrieve vitals from the database
        id = rowid;
        String query = "select _id, time, daypart, daypartprefix, exercise, note, temperature, pulse, weight, glucose, hba1c, pain, systolic, diastolic, oxygen from vitals where _id="
                + rowid + " order by time";

        Cursor c = SDB.get().rawQuery(query, null);
        // If no row has this _id, the cursor has no first row and init cannot read values.
        c.moveToFirst();
        try {
            init(c);
        } finally {
            // Closing in finally releases the cursor even when init throws.
            c.close();
        }
    }

}
