/*
 * Static helpers for profile lookups against the user table. One reads a single-profile id from an
 * intent extra, and one finds the only profile when exactly one exists. The rest check whether an
 * unsuspended profile exists and whether a profile list should be shown.
 */
package com.rentadex.android.profile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.rentadex.android.medhelper.db.SDB;

public class ProfileUtil {

	/**
	 * Returns null when the extra is absent, so callers can tell "no single profile" apart from an
	 * id.
	 */
	static public Long getSingleProfile (Intent intent ) {

		if (intent.hasExtra("singleprofileid")) {
			return intent.getLongExtra("singleprofileid", 0);
		}

		return null;
		
	}

	/**
	 * Yields the sole user's id only when the table holds exactly one row; with zero or two or
	 * more users it returns null.
	 */
	static public Long getSingleProfile ( ) {

		boolean hasSingleProfile = false;
		Long singleProfileid = null;

		Cursor cursor;


		cursor = SDB.get().rawQuery(
				"select count(*) from user", null);
		cursor.moveToFirst();

		if (cursor.getInt(0) == 1) {
			hasSingleProfile = true;

		}

		cursor.close();


		// The second query runs only after the count confirmed one row, so moveToFirst lands on
		// that row.
		if (hasSingleProfile) {

			cursor = SDB
					.get()
					.rawQuery(
							"select _id from user", null);
			cursor.moveToFirst();
			singleProfileid = cursor.getLong(0);
			cursor.close();
		}

		return singleProfileid;

	}

	static public boolean profileNonSuspendedExists(boolean showToast, Context context) {
		// sometimes we don't want to display a toast

		boolean exists = false;

		Cursor cursor;

		cursor = SDB.get().rawQuery(
				"select count(*) from user where suspended = 0", null);
		cursor.moveToFirst();

		// Only users with suspended equal to 0 are counted.
		if (cursor.getInt(0) != 0 ) {
			exists = true;
		}

		cursor.close();

		// The toast shows only when requested and no unsuspended profile exists.
		if (showToast && !exists) {
			Toast.makeText(context, "Create or unsuspend a profile to access this feature." , Toast.LENGTH_LONG).show();
		}

		return exists;
	}


	static public boolean getShowProfiles(Long singleprofileid) {

		boolean showProfiles = false;
		// A given single profile id means profiles are never shown, with no query made; otherwise
		// they are shown only when there are two or more users.
		if (singleprofileid == null) {

			Cursor cursor = SDB.get().rawQuery("select count(*) from user",
					null);
			cursor.moveToFirst();
			if (cursor.getInt(0) > 1)
				showProfiles = true;

			cursor.close();

		}
		
		return showProfiles;
	}
}
