/*
 * On each reminder alarm, stops any pending repeat chime and posts the medication notification
 * only when the notification list is not empty. It then schedules the next reminder alarm.
 */
package com.rentadex.android.medhelper.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		handleAlarm(context);
	}
	
	public static void handleAlarm(Context context)
	{
		AlarmReminder.cancelRepeatSound(context);
	    
	    if (!AlarmUtil.isEmpty()) {
	        AlarmReminder.notifyMed(context);
	    }
	    AlarmReminder.initializeAlarm(context);
	}
	
}
