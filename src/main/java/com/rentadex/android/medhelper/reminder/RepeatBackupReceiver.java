/*
 * Broadcast receiver that runs one retry backup; RepeatBackupReminder.backup arms the next retry
 * itself when it fails.
 */
package com.rentadex.android.medhelper.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RepeatBackupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleAlarm(context);
    }

    public static void handleAlarm(Context context) {
        RepeatBackupReminder.backup(context);
    }
}
