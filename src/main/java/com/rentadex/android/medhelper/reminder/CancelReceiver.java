/*
 * Broadcast receiver that stops the repeating reminder sound through
 * AlarmReminder.cancelRepeatSound.
 */
package com.rentadex.android.medhelper.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleAlarm(context);
    }

    public static void handleAlarm(Context context){
        AlarmReminder.cancelRepeatSound(context);
    }
}
