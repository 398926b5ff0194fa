/*
 * Arms the next retry alarm. Passing true resets the retry count to 0 for a new failure; false
 * keeps it, so the 24-retry limit spans the chain.
 */
package com.rentadex.android.medhelper.reminder;

import android.content.Context;

import com.rentadex.android.medhelper.util.PrefUtil;

public class SetRepeatBackup {

    public static void start(Context context, boolean newAction) {
        if (newAction) {
            PrefUtil prefs = new PrefUtil(context);
            prefs.setBackupRepeatCount(0);
        }
        finish(context);
    }

    public static void finish(Context context) {
        RepeatBackupReminder.initializeAlarm(context);
    }

}
