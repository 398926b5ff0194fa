/*
 * Broadcast receiver that re-arms the medication reminder alarm and the appointment alarm, both
 * through their own initializeAlarm methods.
 */
package com.rentadex.android.medhelper.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentadex.android.medhelper.D;

public class RebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleAlarm(context);
    }

    public static void handleAlarm(Context context){
        D.D("rebootreciever");
        AlarmReminder.initializeAlarm(context);
        AppointmentUtil.initializeAlarm(context);
    }
}
