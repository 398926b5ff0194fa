/*
 * Shows the backup result dialog and reports whether a backup error is stored, meaning PrefUtil
 * returns a non-empty error string.
 */
package com.rentadex.android.medhelper.util;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.rentadex.android.medhelper.dialog.FragBackupResult;

public class BackupResultUtil {
	public static void showDialog(FragmentActivity fragactivity) {
		FragBackupResult dialog = FragBackupResult.newInstance();
		dialog.show(fragactivity.getSupportFragmentManager(), "dialogbackupresult");
	}

	public static boolean test(Context context) {
		boolean error = false;
		PrefUtil prefs = new PrefUtil(context);
		String backupError = prefs.getBackupError();

		// Same check as BackupRepeatUtil.silentBackupTest; the error time plays no part.
		if(!backupError.isEmpty()) {
			error = true;
		}

		return error;
	}
} // class BackupResultUtil
