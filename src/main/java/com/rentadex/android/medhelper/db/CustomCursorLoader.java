package com.rentadex.android.medhelper.db;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

/**
 * A CursorLoader that runs raw SQL on the app's database (SDB) instead of asking a
 * ContentResolver. CursorLoader starts it, delivers the cursor and closes the one it replaces.
 */
public class CustomCursorLoader extends CursorLoader {

    private final String mSql;
    private final String[] mSelectionArgs;

    public CustomCursorLoader(Context context, String sql, String[] selectionArgs) {
        super(context);
        mSql = sql;
        mSelectionArgs = selectionArgs;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = SDB.get().rawQuery(mSql, mSelectionArgs);
        if (cursor != null) {
            // Fills the cursor window here, off the UI thread.
            cursor.getCount();
        }
        return cursor;
    }
}
