/*
 * Logging helpers that send messages to Android's log, plus checks of the external storage state.
 * D and logD both pass their text to appendLog, which writes it to the info log under one fixed
 * tag.
 */
package com.rentadex.android.medhelper;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

public class D {
	static public void D(String string) {
		isExternalStorageWritable();
		appendLog(string);
	}

	/**
	 * The debug line carries a locale date-time stamp, but the appendLog copy has only the tag and
	 * text.
	 */
	static public void logD(String TAG, String string) {
		Log.d(TAG,
				"  "
						+ DateFormat.getDateTimeInstance().format(
								Calendar.getInstance().getTime()) + "   "
						+ string);
		appendLog(TAG + " " + string);
	}

	public static File logFile() {
		File root;
		File dir;
		root = new File(Environment.getDataDirectory() + "/data/"
				+ "com.rentadex.android.medhelper" + ".pro/files");
		dir = new File(root + "/log");
		return new File(dir, "logcat.txt");
	}

	public static void appendLog(String text) {

		Log.i("MedHelper", "log! "+text);
	}

	static public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	static public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// Also true for read-only mounts, unlike the writable check.
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

}
