/*
 * Runs scheduled reminder work while the WakefulIntentService base holds a wake lock. The intent's
 * action string selects which receiver's static handleAlarm runs, with this service passed in as
 * the Context. The action is compared with the eight constants below in order, so at most one
 * handler runs, and an action that matches none of them does nothing. The action must be non-null,
 * because equals is called on it.
 */
package com.rentadex.android.medhelper.service;

import android.content.Intent;

import com.rentadex.android.medhelper.alarm.WakefulIntentService;
import com.rentadex.android.medhelper.reminder.AlarmReceiver;
import com.rentadex.android.medhelper.reminder.AppointmentReceiver;
import com.rentadex.android.medhelper.reminder.BackupReceiver;
import com.rentadex.android.medhelper.reminder.CancelReceiver;
import com.rentadex.android.medhelper.reminder.RebootReceiver;
import com.rentadex.android.medhelper.reminder.RepeatBackupReceiver;
import com.rentadex.android.medhelper.reminder.RepeatReceiver;
import com.rentadex.android.medhelper.reminder.SnoozeReceiver;

public class WakefulAlarmService extends WakefulIntentService {

    /**
     * Action names that senders put on the intent. Each one maps to exactly one branch in
     * doWakefulWork, and matching is by exact string equality.
     */
    public static final String ALARM = "alarm";
    public static final String APPOINTMENT = "appointment";
    public static final String CANCEL = "cancel";
    public static final String REBOOT = "reboot";
    public static final String REPEAT = "repeat";
    public static final String SNOOZE = "snooze";
    public static final String BACKUP = "backup";
    public static final String REPEAT_BACKUP = "repeatbackup";


    public WakefulAlarmService() {
        // WakefulPipelineService passes this same name string to the base constructor.
        super("WakefulService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        if(intent.getAction().equals(ALARM)) {
            AlarmReceiver.handleAlarm(this);
        }

        else if(intent.getAction().equals(APPOINTMENT)) {
            AppointmentReceiver.handleAlarm(this);
        }

        else if(intent.getAction().equals(CANCEL)) {
            CancelReceiver.handleAlarm(this);
        }

        else if(intent.getAction().equals(REBOOT)) {
            RebootReceiver.handleAlarm(this);
        }

        else if(intent.getAction().equals(REPEAT)) {
            RepeatReceiver.handleAlarm(this);
        }

        else if(intent.getAction().equals(SNOOZE)) {
            SnoozeReceiver.handleAlarm(this);
        }

        else if(intent.getAction().equals(BACKUP)) {
            BackupReceiver.handleAlarm(this);
        }

        else if(intent.getAction().equals(REPEAT_BACKUP)) {
            RepeatBackupReceiver.handleAlarm(this);
        }
    }
}
