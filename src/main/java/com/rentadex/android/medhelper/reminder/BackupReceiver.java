package com.rentadex.android.medhelper.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleAlarm(context);
    }

    /**
     * Backup runs first, then the next alarm is set. Since backup catches RuntimeException, the
     * alarm is re-armed even after a failed backup, and a failed backup starts a new run of
     * retries.
     */
    public static void handleAlarm(Context context) {
        if (!BackupReminder.backup(context)) {
            SetRepeatBackup.start(context, true);
        }
        BackupReminder.initializeAlarm(context);
    }
}
