/*
 * Scans the cursor from its start for the row whose first column equals id, returning its
 * zero-based position, or 0 when none matches.
 */
package com.rentadex.android.medhelper.db;

import android.database.Cursor;

public class SearchCursor {
    public static int getPosition(Cursor c, long id){
        int pos = 0;
        c.moveToPosition(-1);
        while(c.moveToNext())
        {
            if(c.getLong(0)==id) return pos;
            pos++;
        }
        return 0;
    }
}
