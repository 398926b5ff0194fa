/*
 * start and finish both re-arm the scheduled backup alarm with Globo.app.
 */
package com.rentadex.android.medhelper.reminder;

import com.rentadex.android.medhelper.Globo;

public class SetBackup {

    public static void start() {
        finish();
    }

    public static void finish() {
        BackupReminder.initializeAlarm(Globo.app);
    }

}
