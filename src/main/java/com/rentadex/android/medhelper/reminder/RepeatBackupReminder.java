/*
 * Runs the hourly retry chain after a failed scheduled backup. initializeAlarm arms a
 * RepeatBackupReceiver alarm at the time from getNextRepeatBackupTime and raises the stored retry
 * count each time one is set. backup retries the upload and, on failure, records the error and
 * calls SetRepeatBackup.start with false to arm the next retry without resetting the count. A
 * successful retry arms nothing, which ends the chain.
 */
package com.rentadex.android.medhelper.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.util.BackupRepeatUtil;
import com.rentadex.android.medhelper.util.CloudBackupUtil;
import com.rentadex.android.medhelper.util.DateUtilDynamic;
import com.rentadex.android.medhelper.util.NotificationUtil;
import com.rentadex.android.medhelper.util.PrefUtil;

public class RepeatBackupReminder {
    final private static String TAG = "RepeatBackupReminder";


    private RepeatBackupReminder() {
    }

    public static void initializeAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, RepeatBackupReceiver.class);
        // The intent targets RepeatBackupReceiver, so this PendingIntent differs from the
        // scheduled backup's even with the same request code 0.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmIntent);
        //get next alarm time
        PrefUtil prefs = new PrefUtil(context);
        int count = prefs.getBackupRepeatCount();
        long nextTime = BackupAlarmUtil.getNextRepeatBackupTime(count);
        long now = System.currentTimeMillis();
        if (nextTime > now) {
            D.logD(TAG, "REPEAT BACKUP REMINDER: " + DateUtilDynamic.getDateTime(nextTime));
            D.logD(TAG, "REPEAT BACKUP COUNTER: " + count);
            D.logD(TAG, "RAWTIME: " + nextTime);

            AlarmUtil.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, nextTime, alarmIntent);
            // The count rises only when an alarm is set: starting from 0, alarms are set at counts
            // 0 to 23, and at 24 getNextRepeatBackupTime returns 0, so at most 24 retries run.
            count++;
            prefs.setBackupRepeatCount(count);

        }
    }

    public static boolean backup(Context context) {
        boolean rc = true;
        D.logD(TAG, "start repeat backup: " + DateUtilDynamic.getDateTime(System.currentTimeMillis()));
        PrefUtil prefs = new PrefUtil(context);
        boolean testing = BackupRepeatUtil.test(context);
        try {
            CloudBackupUtil.backup(context, testing);

        } catch (RuntimeException e) {
            e.printStackTrace();
            // The error time is left alone here, so it still holds the time set by the scheduled
            // backup's first failure.
            prefs.setBackupError(e.getMessage());
            if (testing) {
                String eMessage = e.getMessage();
                NotificationUtil.showNotification(context, Dashboard.class, "Backup Error: " + eMessage, NOTIF.backup);
            }
            rc = false;
            SetRepeatBackup.start(context, false);
        }

        return rc;
    }
}
