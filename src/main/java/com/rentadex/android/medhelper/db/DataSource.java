/*
 * Static database operations for restoring the database from bundled assets and saving edited
 * profile data. restoreFromAssets sets the journal mode, closes the shared database and hands the
 * restore to LocalBackupUtil. Whether or not the restore succeeds, it then reopens the database
 * through DBHandler and starts SetBackup once the database is open. editProfile maps a ProfileData
 * to column values and updates that profile's row in the user table.
 */
package com.rentadex.android.medhelper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rentadex.android.medhelper.listener.OnDBOpenListener;
import com.rentadex.android.medhelper.model.ProfileData;
import com.rentadex.android.medhelper.reminder.SetBackup;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.FileUtil;
import com.rentadex.android.medhelper.util.LocalBackupUtil;

public class DataSource {
    private static final String TAG = "DataSource";

    public static void restoreFromAssets(final Context context) {
        if (!FileUtil.isExternalWriteable()) {
            Log.d(TAG, "restoreFromAssets() - " + context.getString(R.string.external_storage_unavailable));
            return;
        }

        SQLiteDatabase sdb = SDB.get();
        // In DELETE journal mode, SQLite removes the rollback journal after each transaction, so
        // no journal file is left beside the database while it is replaced.
        DatabaseUtils.stringForQuery(sdb, "PRAGMA journal_mode = DELETE", null);
        sdb.close();

        try {
            LocalBackupUtil backupUtil = new LocalBackupUtil(context);

            boolean result = backupUtil.restoreFromAssets();
            if (result) {
                Log.d(TAG, "restoreFromAssets() - " + context.getString(R.string.restore_completed));
            } else {
                Log.d(TAG, "restoreFromAssets() - " + context.getString(R.string.restore_failed));
            }
        } finally {
            // This runs in finally, so the database is reopened even if the restore throws.
            // SetBackup.start runs only after the open task posts back to the main thread.
            DBHandler.openDB(context, new OnDBOpenListener() {
                @Override
                public void onDBOpen(SQLiteDatabase db) {
                    SetBackup.start();
                }
            });
        }
    }

    /** edit/update profile data
     *
     */
    public static void editProfile(ProfileData profile) {
        ContentValues cv = getValues(profile);  // get the values to persist in a nicely formatted contentvalues object
        SQLiteDatabase db = SDB.get();
        // Only the row whose _id matches profile.id changes. An id with no matching row updates
        // nothing.
        db.update("user", cv, "_id = " + profile.id , null);
    }

    private static ContentValues getValues(ProfileData d) {
        ContentValues cv = new ContentValues();
        cv.put("name", d.name);
        cv.put("namefirst", d.namefirst);
        cv.put("namelast", d.namelast);
        cv.put("middleinitial", d.middleinitial);
        cv.put("note", d.note);
        // The explicit putNull keeps the column in the update, so a missing date of birth or
        // height clears the stored value.
        if (d.dateofbirth == null) {
            cv.putNull("dateofbirth");
        } else {
            cv.put("dateofbirth", d.dateofbirth);
        }
        if (d.height == null) {
            cv.putNull("height");
        } else {
            cv.put("height", d.height);
        }
        cv.put("timezone", d.timezone);
        cv.put("gender", d.gender);
        cv.put("insurance", d.insurance);
        cv.put("allergies", d.allergies);
        cv.put("conditions", d.conditions);
        cv.put("suspended", d.suspended);
        cv.put("trackdaypart", d.trackDaypart);
        cv.put("trackexercise", d.trackExercise);
        cv.put("tracktemperature", d.trackTemperature);
        cv.put("trackpulse", d.trackPulse);
        cv.put("trackweight", d.trackWeight);
        cv.put("trackglucose", d.trackGlucose);
        cv.put("trackhba1c", d.trackHba1c);
        cv.put("trackpain", d.trackPain);
        cv.put("trackbloodpressure", d.trackBloodpressure);
        cv.put("trackoxygen", d.trackOxygen);
        return cv;
    }
}
