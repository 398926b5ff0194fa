package com.rentadex.android.medhelper.export;

import android.content.Context;
import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;

/**
 * The private push key of one profile, read from its user row; empty when the row is missing.
 */
public class KeyProvider {

    public String privatekey = "";

    public KeyProvider(Context ctx, long userid) {
        Cursor c = SDB.get().rawQuery("select privatekey from user where _id=?", new String[]{String.valueOf(userid)});
        if (c.moveToFirst())
            privatekey = c.getString(0);
        c.close();
    }
}
