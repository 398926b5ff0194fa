/*
 * Snooze handling: stops the repeating sound, posts the medication notification again when
 * AlarmUtil.isEmpty() is false, then re-arms the reminder alarm.
 */
package com.rentadex.android.medhelper.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SnoozeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleAlarm(context);
    }

    public static void handleAlarm(Context context) {
        AlarmReminder.cancelRepeatSound(context);
        if (!AlarmUtil.isEmpty()) {
            AlarmReminder.notifyMed(context);
        }
        AlarmReminder.initializeAlarm(context);
    }

}
