/*
 * Loads the manufacturer, model and os strings from the first row of the system_data table through
 * SDB when constructed.
 */
package com.rentadex.android.medhelper.model;

import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;

public class SystemData {

    public String manufacturer;

    public String model;

    public String os;

    public SystemData() {
        // get the static data from the system data table

        Cursor c = SDB.get().rawQuery("select manufacturer, model, os from " + "system_data", null);
        // With an empty table there is no current row for init to read.
        c.moveToFirst();
        init(c);
        c.close();
    }

    /**
     * Reads positions 0 to 2, matching the constructor's select order.
     */
    public void init(Cursor c) {
        manufacturer = c.getString(0);
        model = c.getString(1);
        os = c.getString(2);
    }

}
