/*
 * Finds the earliest upcoming appointment of a non-suspended user, arms an AppointmentReceiver
 * wakeup for it, and posts the appointment notification when it fires. initializeAlarm cancels the
 * current appointment alarm before anything else, so with no upcoming appointment none remains
 * armed. notifyAppointment reuses AlarmReminder.repeatingAlarm, so appointment alerts share the
 * medication repeat chime and its preferences.
 */
package com.rentadex.android.medhelper.reminder;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act2.ListAppointment;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;

public class AppointmentUtil {

public static void initializeAlarm(Context context)
{
	Long alarmTime = getNextAlarm();  
	
	AlarmManager am= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
    Intent reminderIntent = new Intent(context, AppointmentReceiver.class); 
    PendingIntent apptIntent = PendingIntent.getBroadcast(context, 0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    am.cancel(apptIntent); 
    
    if (alarmTime==null)  return; //no appointments


     // offsettime is compared with Clock.newStatic(), so the found time is converted with
     // Clock.toDynamic before arming.
     AlarmUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, Clock.toDynamic(alarmTime), apptIntent); 

    
}
	
	public static Long getNextAlarm() {


	    // count(*) is read because an aggregate query returns one row even with no match, where
	    // min() is NULL. Appointments within 60000 ms of now are skipped, such as one whose alarm
	    // is firing.
	    Cursor cursor = SDB.get().rawQuery(
	    		"select count(*), min(appointment.offsettime) "+
	    		"from appointment, user " +
	    		"where " +
	    		" appointment.userid = user._id " +
	    		" and user.suspended = 0 " +
	    		" and appointment.offsettime > "+(Clock.newStatic() + 60000),
				null);
		
	    long result=0;
		boolean found = false;
		
	    cursor.moveToFirst();
		
		if (cursor.getInt(0)>0)
		{
			found = true;
			result =  cursor.getLong(1);
		}	
		
		cursor.close();	

		
		
		// Null tells initializeAlarm to leave the appointment alarm cancelled.
		if (!found)
			return null;
		
		return result;
	}
	


public static void notifyAppointment(Context context) {
	
	D.D("notifying appt");

	NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
	// Create an Intent to open the appointment list
	Intent intentMain = new Intent(context, ListAppointment.class);
	
	PendingIntent pendIntent = PendingIntent.getActivity(context, 0 , intentMain, 0);
	
	// Create an Intent to start CancelReceiver
	PendingIntent delIntent = PendingIntent.getBroadcast(context, 0 , new Intent(context, CancelReceiver.class),  PendingIntent.FLAG_UPDATE_CURRENT);

	
	// Create a notification
	Notification notification;
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		notification = new NotificationCompat.Builder(context)
				.setContentTitle("Med Helper")
				.setContentText("Appointment Reminder")
				.setSmallIcon(R.drawable.notif_green)
				.setContentIntent(pendIntent)
				.setDeleteIntent(delIntent)
				.setWhen(System.currentTimeMillis())
				.build();
	} else {
		notification = new NotificationCompat.Builder(context)
				.setContentTitle("Med Helper")
				.setContentText("Appointment Reminder")
				.setSmallIcon(R.drawable.notif_green)
				.setContentIntent(pendIntent).setDeleteIntent(delIntent)
				.setWhen(System.currentTimeMillis())
				.getNotification();
	}
	
	
	
	// Assigning flags replaces any set by the builder with FLAG_SHOW_LIGHTS; the LED blinks 1000
	// ms on and 500 ms off.
	notification.flags=Notification.FLAG_SHOW_LIGHTS;
	notification.ledARGB=0xFF04920E;
	notification.ledOnMS = 1000;
	notification.ledOffMS = 500;
	
	
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	boolean vibrate = prefs.getBoolean("pref_vibrate", true);
	boolean chime = prefs.getBoolean("pref_chime", true);
	// Vibration follows pref_vibrate (default true) here, and defaults becomes 0 when it is off.
	notification.defaults=(vibrate?Notification.DEFAULT_VIBRATE:0);
	// With chime on, the same Globo.repeatingUri sound as medication reminders is used.
	if (chime)
		notification.sound = Globo.repeatingUri;
	
	// Display the notification
	
	nm.cancel(NOTIF.appointment);
	nm.notify(NOTIF.appointment, notification);

	// Arms the shared repeat chime, which is cancelled instead when pref_repeat or pref_chime is
	// off.
	AlarmReminder.repeatingAlarm(context);
	
}

@TargetApi(16)
private static Notification buildIt(
		Notification.Builder builder) {
	return builder.build();
}

private static Notification getIt(
		Notification.Builder builder) {
	return builder.getNotification();
}

}
