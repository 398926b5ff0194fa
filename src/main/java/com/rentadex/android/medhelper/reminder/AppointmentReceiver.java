/*
 * When the appointment alarm fires, stops any pending repeat chime, posts the appointment
 * notification, then arms the alarm for the next appointment.
 */
package com.rentadex.android.medhelper.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppointmentReceiver extends BroadcastReceiver {

	public AppointmentReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handleAlarm(context);
	}
	
	public static void handleAlarm(Context context)
	{
		AlarmReminder.cancelRepeatSound(context);
	    AppointmentUtil.notifyAppointment(context);
	    AppointmentUtil.initializeAlarm(context);
	}
}
