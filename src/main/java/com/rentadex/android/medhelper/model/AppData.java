/*
 * Keeps the app_data table in memory as one object. The constructor queries the table through SDB,
 * moves to the first row and copies it into the fields with init. save writes every field back.
 * Because the update has no where clause, it treats the table as holding a single row.
 */
package com.rentadex.android.medhelper.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;

public class AppData {
    public float app_version_code;

    public float db_version;

    public int acceptance_of_terms;

    public long agreement_file_datetime;

    public long agreement_file_length;

    public AppData() {
        // get the data from the database and store it in this class
        Cursor c = SDB
                .get()
                .rawQuery(
                        "select app_version_code, db_version, acceptance_of_terms, agreement_file_datetime, agreement_file_length from app_data",
                        null);
        // If app_data has no rows, moveToFirst leaves no current row, and the getters in init
        // cannot read a value.
        c.moveToFirst();
        this.init(c);
        c.close();
    }

    /**
     * Reads by position 0 to 4, in the same order as the constructor's select. A cursor passed in
     * from elsewhere must list these columns in that order.
     */
    public void init(Cursor c) {

        app_version_code = c.getFloat(0);
        db_version = c.getFloat(1);
        acceptance_of_terms = c.getInt(2);
        agreement_file_datetime = c.getLong(3);
        agreement_file_length = c.getLong(4);
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("app_version_code", app_version_code);
        values.put("db_version", db_version);
        values.put("acceptance_of_terms", acceptance_of_terms);
        values.put("agreement_file_datetime", agreement_file_datetime);
        values.put("agreement_file_length", agreement_file_length);

        // The null where clause makes this update apply to every row of app_data.
        SDB.get().update("app_data", values, null, null);
    }

}
