/*
 * Uses the backup error string and its timestamp from PrefUtil to decide whether a failed backup
 * should be offered again or retried silently. It also shows the repeat dialog and clears the
 * error. A non-empty error string is the shared signal that the last backup failed;
 * resetBackupError sets it back to empty.
 */
package com.rentadex.android.medhelper.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.rentadex.android.medhelper.dialog.FragBackupRepeat;

public class BackupRepeatUtil {
	public static void showDialog(FragmentActivity fragactivity) {
		FragBackupRepeat dialog = FragBackupRepeat.newInstance();
		dialog.show(fragactivity.getSupportFragmentManager(), "dialogbackuprepeat");
	}

	public static boolean test(Context context) {
		boolean backupRepeat = false;
		PrefUtil prefs = new PrefUtil(context);
		String error = prefs.getBackupError();
		long errorDateTime = prefs.getBackupErrorTime();
		// 86,400,000 ms.
		long repeatLimit = 24*60*60*1000; // 24 hrs
		long currentDateTime = System.currentTimeMillis();

		// Both conditions must hold. An error recorded at t and checked at t plus 25 hours gives
		// true, and at t plus 23 hours gives false. An empty error always gives false.
		if(!error.isEmpty() && ((currentDateTime - errorDateTime) > repeatLimit)) {
			backupRepeat = true;
		}

		return backupRepeat;
	}

	public static boolean silentBackupTest(Context context) {
		boolean silentBackup = false;
		PrefUtil prefs = new PrefUtil(context);
		String error = prefs.getBackupError();

		// Unlike test, this ignores the error time, so any stored error, however recent, returns
		// true.
		if(!error.isEmpty()) {
			silentBackup = true;
		}

		return silentBackup;
	}

	public static String getBackupError(Context context) {
		PrefUtil prefs = new PrefUtil(context);
		return prefs.getBackupError();
	}

	public static void resetBackupError(Context context) {
		PrefUtil prefs = new PrefUtil(context);
		// Storing the empty string makes test, silentBackupTest and BackupResultUtil.test all
		// return false until a new error is stored.
		prefs.setBackupError("");
	}
}// class
