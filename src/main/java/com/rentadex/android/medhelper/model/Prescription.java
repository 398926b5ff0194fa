/*
 * Holds one prescription row. The row-id constructor builds a select listing every column of the
 * prescription table, runs it through SDB and copies the first row into the fields by position
 * with init. Because init reads purely by index, the order of columns in that select is the
 * contract between the two. A cursor from any other query must match it exactly.
 */
package com.rentadex.android.medhelper.model;

import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;

public class Prescription {

    public long id;

    public String name;

    public boolean enabled;

    public boolean hidden;

    public long doctorid;

    public long pharmacyid;

    public long medicationid;

    public long startdate;

    public long enddate;

    public int schedulepattern;

    public int scheduletype;

    public String instructions;

    public String description;

    public String reason;

    public long inventorysetdate;

    public boolean trackinventory;

    public float inventory;

    public float currentinventory;

    public int lowinventory;

    public int inventorytype;

    public String prescriptionnumber;

    public int refillsremaining;

    public float refillamount;

    public int interval;

    public String lotnumber;

    public boolean trackexpiration;

    public long expirationdatestatic;

    public String medname;

    public String sideeffects;

    public String reactions;

    public String takewith;

    public long userid;

    public String note;

    public Prescription() {
        // blank prescription
    }

    /**
     * Reads positions 0 to 32. Position 32, currentinventory, sits at the end of the select, so
     * the column order is not the same as the order of the fields.
     */
    public void init(Cursor c) {

        // Unlike the other row loaders, init reads id from column 0, so id is also set when a
        // cursor comes from elsewhere.
        id = c.getLong(0);
        name = c.getString(1);
        // Stored flags map to booleans by comparing with 0, so any nonzero value counts as true.
        enabled = c.getInt(2) != 0;
        hidden = c.getInt(3) != 0;
        doctorid = c.getLong(4);
        pharmacyid = c.getLong(5);
        medicationid = c.getLong(6);
        startdate = c.getLong(7);
        enddate = c.getLong(8);
        schedulepattern = c.getInt(9);
        scheduletype = c.getInt(10);
        instructions = c.getString(11);
        description = c.getString(12);
        reason = c.getString(13);
        inventorysetdate = c.getLong(14);
        // Read as a long and compared with 0; the result is the same as reading it as an int for
        // values 0 and 1.
        trackinventory = c.getLong(15) != 0;
        inventory = c.getFloat(16);

        // currentinventory is the last column of the query
        currentinventory = c.getFloat(32);
        // Indexes resume at 17, directly after inventory at 16. For example, lowinventory is the
        // 18th column in the select, which is index 17.
        lowinventory = c.getInt(17);
        inventorytype = c.getInt(18);
        prescriptionnumber = c.getString(19);
        refillsremaining = c.getInt(20);
        refillamount = c.getFloat(21);
        interval = c.getInt(22);
        lotnumber = c.getString(23);
        trackexpiration = c.getInt(24) != 0;
        expirationdatestatic = c.getLong(25);
        medname = c.getString(26);
        sideeffects = c.getString(27);
        reactions = c.getString(28);
        takewith = c.getString(29);
        // Column 30, userid, ties the prescription to a profile row id.
        userid = c.getLong(30);
        note = c.getString(31);
    }

    public Prescription(long rowid) {
        // retrieve a prescription from the database
        id = rowid;
        // Adding or reordering a column here shifts every index that init reads. New columns are
        // safest appended after currentinventory, with init updated to the new index.
        String query = "select prescription._id,prescription.name,prescription.enabled,prescription.hidden,prescription.doctorid,prescription.pharmacyid,prescription.medicationid,prescription.startdate,prescription.enddate,prescription.schedulepattern,prescription.scheduletype,prescription.instructions,prescription.description,prescription.reason,prescription.inventorysetdate,prescription.trackinventory,prescription.inventory,prescription.lowinventory,prescription.inventorytype,prescription.prescriptionnumber,prescription.refillsremaining,prescription.refillamount,prescription.interval,prescription.lotnumber,prescription.trackexpiration,prescription.expirationdatestatic,prescription.medname,prescription.sideeffects,prescription.reactions,prescription.takewith,prescription.userid,prescription.note,prescription.currentinventory from prescription where _id = "
                + rowid;
        Cursor c = SDB.get().rawQuery(query, null);

        // If no row has this _id, the cursor has no first row and init cannot read values.
        c.moveToFirst();
        try {
            init(c);
        } finally {
            // Closing in finally releases the cursor even if init throws.
            c.close();
        }
    }

}
