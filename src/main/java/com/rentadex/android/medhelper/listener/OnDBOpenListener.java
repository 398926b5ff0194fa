/*
 * Declares a callback, onDBOpen, that hands the implementer an Android SQLiteDatabase instance.
 */
package com.rentadex.android.medhelper.listener;

import android.database.sqlite.SQLiteDatabase;

public interface OnDBOpenListener {

    public void onDBOpen(SQLiteDatabase db);
}
