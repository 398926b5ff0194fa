package com.rentadex.android.medhelper.export;

import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;

import java.util.HashMap;
import java.util.Map;

/**
 * What one export run covers: the run time, the date range, where the files go and which profile.
 * The profile id given to the constructor sets userid, filteruser and profilename; an id of 0 or
 * less (nothing selected) leaves the reports unfiltered. reports maps each report key to whether
 * it is wanted.
 */
public class ExportConfig {

    public long currentdate;
    public long startdate;
    public long enddate;
    public boolean internalstorage;
    public boolean filteruser;
    public long userid;
    public String profilename = "";
    public Map<String, Boolean> reports = new HashMap<String, Boolean>();

    public ExportConfig(long currentdate, long startdate, long enddate, boolean internalstorage, long userid) {
        this.currentdate = currentdate;
        this.startdate = startdate;
        this.enddate = enddate;
        this.internalstorage = internalstorage;
        this.userid = userid;
        this.filteruser = userid > 0;
        if (filteruser) {
            Cursor c = SDB.get().rawQuery("select name from user where _id=?", new String[]{String.valueOf(userid)});
            if (c.moveToFirst())
                profilename = c.getString(0);
            c.close();
        }
    }
}
