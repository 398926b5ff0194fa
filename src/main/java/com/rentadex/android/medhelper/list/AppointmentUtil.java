/*
 * Reports whether any appointment falls within the calendar day holding the given time, counting
 * rows between that day's start and end bounds, both ends included.
 */
package com.rentadex.android.medhelper.list;

import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;

public class AppointmentUtil {
    //returns true if there is at least one appointment on the day
    public static boolean dayHasAppointment(long timeindex, Long userid) {
        // A null userid leaves out the user filter, so appointments of every user count.
        String userstring = userid != null ? " and appointment.userid = " + userid : "";
        long time = CalendarUtilStatic.startOfDayInMillis(timeindex);
        long timeendofday = CalendarUtilStatic.endOfDayInMillis(timeindex);
        String query = "select count(*) from appointment  where time >= " + time + " and time <= " + timeendofday + userstring;
        Cursor c = SDB.get().rawQuery(query, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count > 0;
    }
}
