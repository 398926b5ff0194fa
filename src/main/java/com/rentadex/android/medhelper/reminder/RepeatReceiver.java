/*
 * Broadcast receiver that posts the medication reminder notification through
 * AlarmReminder.notifyMed.
 */
package com.rentadex.android.medhelper.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RepeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleAlarm(context);
    }

    public static void handleAlarm(Context context){
        AlarmReminder.notifyMed(context);
    }
}
