/*
 * Checks whether any vitals rows fall within a calendar day, optionally limited to one profile.
 */
package com.rentadex.android.medhelper.vitals;

import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;

public class VitalsUtil {

	public static boolean dayHasVitals(long day, Long singleprofileid) {
		// does not check the daily notes
		
		Cursor cursor;
		boolean dayHasVitals = false;
		
		// Both bounds are inclusive in the query, so a reading stamped exactly at the start or end
		// of the day counts.
		long starttime = CalendarUtilStatic.startOfDayInMillis(day);
		long endtime = CalendarUtilStatic.endOfDayInMillis(day);

		
		// A null profile id leaves the filter empty, so rows from every profile are counted.
		String profileFilter = "";
		if (singleprofileid !=null)
			profileFilter = " and vitals.userid = " + singleprofileid;

		cursor = SDB.get().rawQuery(
						"select count(*) from vitals  where time >= " + starttime
								+ " and time <= " + endtime
								+ profileFilter , null);

		cursor.moveToFirst();
		
		// Any count above zero, even a single row, marks the day as having vitals.
		if (cursor.getInt(0) > 0)
			dayHasVitals = true;

		cursor.close();
		
		return dayHasVitals;

	}
	
}
