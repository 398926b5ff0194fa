/*
 * Runs the final step of setting appointments, reminders and backups under the
 * WakefulIntentService base, with the intent action choosing which Set class's static finish runs.
 * Only SetRepeatBackup gets this service as a Context; the other three take no arguments. An
 * action matching none of the four constants does no work, and a null action fails at equals.
 */
package com.rentadex.android.medhelper.service;

import android.content.Intent;

import com.rentadex.android.medhelper.alarm.WakefulIntentService;
import com.rentadex.android.medhelper.reminder.SetAppointment;
import com.rentadex.android.medhelper.reminder.SetBackup;
import com.rentadex.android.medhelper.reminder.SetReminder;
import com.rentadex.android.medhelper.reminder.SetRepeatBackup;

public class WakefulPipelineService extends WakefulIntentService {

    /**
     * Senders should use these constants rather than retyping the strings, because doWakefulWork
     * matches actions by exact equality.
     */
    public static final String SET_APPOINTMENT = "set_apppointment";
    public static final String SET_REMINDER = "set_reminder";
    public static final String SET_BACKUP = "set_backup";
    public static final String SET_REPEAT_BACKUP = "set_repeat_backup";


    public WakefulPipelineService() {
        super("WakefulService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {

        if(intent.getAction().equals(SET_APPOINTMENT)) {
            SetAppointment.finish();
        }

        else if(intent.getAction().equals(SET_REMINDER)) {
            SetReminder.finish();
        }

        else if(intent.getAction().equals(SET_BACKUP)) {
            SetBackup.finish();
        }

        else if(intent.getAction().equals(SET_REPEAT_BACKUP)) {
            SetRepeatBackup.finish(this);
        }
    }
}
