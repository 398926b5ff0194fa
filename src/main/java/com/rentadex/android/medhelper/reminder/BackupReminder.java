/*
 * Arms the alarm for the next scheduled backup and runs that backup. initializeAlarm cancels any
 * pending alarm for BackupReceiver, then sets a new wakeup alarm only when BackupAlarmUtil gives a
 * time later than now. backup calls CloudBackupUtil.backup and turns a RuntimeException into a
 * stored error message and a false result, which BackupReceiver uses to start a fresh run of
 * retries.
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

public class BackupReminder {

    final private static String TAG = "BackupReminder";

    private BackupReminder() {
    }

    public static void initializeAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BackupReceiver.class);
        // The same receiver intent and request code 0 give back the same PendingIntent, so cancel
        // removes the alarm set on the previous call.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmIntent);
        //get next alarm time
        long nextTime = BackupAlarmUtil.getNextBackupTime();
        long now = System.currentTimeMillis();
        if (nextTime > now) {
            D.logD(TAG, "NEXT BACKUP REMINDER: " + DateUtilDynamic.getDateTime(nextTime));
            D.logD(TAG, "RAWTIME: " + nextTime);
            AlarmUtil.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, nextTime, alarmIntent);
        }
    }

    public static boolean backup(Context context) {
        boolean rc = true;
        D.logD(TAG, "start schedule backup: " + DateUtilDynamic.getDateTime(System.currentTimeMillis()));
        PrefUtil prefs = new PrefUtil(context);
        // Read before the attempt, so an empty record marks this failure as the first of a streak.
        String errorRecord = prefs.getBackupError();
        boolean testing = BackupRepeatUtil.test(context);
        try {
            CloudBackupUtil.backup(context,testing);

        } catch (RuntimeException e) {
            e.printStackTrace();
            prefs.setBackupError(e.getMessage());
            // The error time is written only on the first failure, so it keeps when the failures
            // began.
            if (errorRecord.isEmpty()) {
                prefs.setBackupErrorTime(System.currentTimeMillis());
            }
            if (testing) {
                String eMessage = e.getMessage();
                NotificationUtil.showNotification(context, Dashboard.class, "Backup Error: " + eMessage, NOTIF.backup);
            }
            rc = false;
        }

        return rc;
    }
}
