/*
 * Schedules and delivers medication reminders through AlarmManager. initializeAlarm asks AlarmUtil
 * for the next reminder time and arms a wakeup broadcast to AlarmReceiver, which calls notifyMed.
 * notifyMed posts the notification, and repeatingAlarm then arms RepeatReceiver for a repeat chime
 * and sets Globo.repeating. cancelRepeatSound clears that flag and cancels the repeat broadcast,
 * and snoozeAlarm arms SnoozeReceiver some minutes ahead. Each alarm uses request code 0 per
 * receiver class with FLAG_UPDATE_CURRENT, so arming one again replaces the previous one.
 */
package com.rentadex.android.medhelper.reminder;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act2.ListReminder;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.storage.MedPrefs;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilDynamic;

import java.util.Calendar;

public class AlarmReminder {

	private AlarmReminder() {
	}
	
	public static void initializeAlarm(Context context)
	{
		
	      // With a null bundle the method returns before touching AlarmManager, so any previously
	      // armed reminder stays in place.
	      Bundle bundle = AlarmUtil.getNextAlarm();
	      
	      D.D("AlarmReminder.initializeAlarm()");
	      
	      if (bundle==null)
	    	  return;
	      
	      D.D("RAWTIME: " + bundle.getLong("remindertime"));

	      
	      // AlarmUtil derives remindertime from Clock.newStatic(), so it is converted with
	      // Clock.toDynamic before AlarmManager uses it.
	      long nextAlarm = Clock.toDynamic(bundle.getLong("remindertime"));
	      
	      
	      D.D("NEXT REMINDER: " + DateUtilDynamic.getDateTime(nextAlarm) + " found: " + bundle.getBoolean("found"));

	      long triggerTime = nextAlarm;
	      
		  AlarmManager am= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
	      Intent reminderIntent = new Intent(context, AlarmReceiver.class); 
	      PendingIntent alarm = PendingIntent.getBroadcast(context, 0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
	      // Cancelling first drops any alarm still armed with an equal intent, so only one
	      // reminder alarm is pending.
	      am.cancel(alarm); 
	      AlarmUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, triggerTime, alarm); 
	      
	      
	}
	
	
	
	public static void notifyMed(Context context) {
		
		// Create an Intent to open the reminder list
		Intent intentMain = new Intent(context, ListReminder.class);
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intentMain, 0);

		// Create an Intent to start CancelReceiver
		PendingIntent delIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, CancelReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

		// Create a notification
		Notification notification = null;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		MedPrefs mprefs = MedPrefs.getInstance(context);
		
		// pref_chime defaults to true; it controls the sound here and, in repeatingAlarm, whether
		// repeats are armed at all.
		boolean chime = prefs.getBoolean("pref_chime", true);
		
		// Below API 26 the sound, lights and vibration are set on the notification itself; from 26
		// on they belong to a notification channel, so the else branch builds one.
		if (Build.VERSION.SDK_INT < 26) {
			notification = new Notification.Builder(context)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.medication_reminder))
					.setSmallIcon(R.drawable.notif_yellow)
					.setContentIntent(pendIntent).setDeleteIntent(delIntent)
					.setWhen(System.currentTimeMillis()).build();
			
			notification.flags = Notification.FLAG_SHOW_LIGHTS;
			notification.ledARGB = 0xFFF59600;
			notification.ledOnMS = 1000;
			notification.ledOffMS = 500;
			
			if (chime) {
				notification.sound = Globo.repeatingUri;
			}
			// Vibration is always requested on this path, with no preference check.
			notification.defaults = Notification.DEFAULT_VIBRATE;
		} else {
		
			// Android keeps the sound of an existing channel id when createNotificationChannel is
			// called again, so the chime choice below only applies the first time a given id is
			// created.
			String CHANNEL_ID = mprefs.getNotificationChannel();
			
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The user-visible name of the channel.
			CharSequence name = context.getString(R.string.app_name) ;
			int importance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			mChannel.enableLights(true);
			mChannel.setLightColor(0xFF0000FF);
			// Channel vibration is off, unlike the pre-26 path, which requests default vibration.
			mChannel.enableVibration(false);
			if (chime) {
				AudioAttributes attributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				mChannel.setSound(Globo.repeatingUri, attributes);

			} else {
				mChannel.setSound(null, null);

			}
			mNotificationManager.createNotificationChannel(mChannel);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
			String title = context.getString(R.string.app_name);
			String body = context.getString(R.string.medication_reminder);
			mBuilder.setSmallIcon(R.drawable.notif_yellow)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
					.setContentTitle(title)
					.setContentText(body)
					.setAutoCancel(true)
					.setContentIntent(pendIntent)
					.setDeleteIntent(delIntent)
					.setWhen(System.currentTimeMillis());
			notification = mBuilder.build();
		
		}
		
		// Display the notification
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Clears any reminder still shown under the same id before posting the new one.
		nm.cancel(NOTIF.reminder);
		nm.notify(NOTIF.reminder, notification);

		// Arms the repeat chime after posting; repeatingAlarm cancels instead when repeat or chime
		// is off.
		repeatingAlarm(context);

	}

	/**
	 * Arms SnoozeReceiver at now plus the given minutes; for example, minutes = 10 at 08:00 fires
	 * at 08:10.
	 */
	public static void snoozeAlarm(Context context, int minutes) {

		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(System.currentTimeMillis());

		cal.add(Calendar.MINUTE, minutes);

		long triggerTime = cal.getTimeInMillis();

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent reminderIntent = new Intent(context, SnoozeReceiver.class);

		PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
				reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(alarm);
		
		AlarmUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, triggerTime, alarm);

	}

	/**
	 * The intent matches the one built in repeatingAlarm, so cancel finds and removes that pending
	 * repeat.
	 */
	public static void cancelRepeatSound(Context context) {
			
		Globo.repeating = false;
		
		AlarmManager am= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
	    Intent reminderIntent = new Intent(context, RepeatReceiver.class); 
	    PendingIntent repeatIntent = PendingIntent.getBroadcast(context, 0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    am.cancel(repeatIntent); 
		
	}
	
	
	static void repeatingAlarm(Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		// Interval is in minutes, default 15.
		float pref_interval = prefs.getFloat("pref_repeat_interval",Float.valueOf("15"));
		
		boolean repeat = prefs.getBoolean("pref_repeat", false);
		
		boolean chime = prefs.getBoolean("pref_chime", true);
		
		// Repeats need both pref_repeat (default false) and pref_chime; otherwise any pending
		// repeat is cancelled.
		if (!repeat || !chime) {
			cancelRepeatSound(context);
			return;
		}
		
		// Floors the interval at 0.05 minutes, which is 3000 ms; for example, 15 minutes gives 15
		// * 60000 = 900000 ms after the cast.
		if (pref_interval < 0.05)  pref_interval = 0.05f;
		
		long interval = (long) (pref_interval * 60000); 
		
		D.D("repeatingAlarm: interval = " + interval + "  pref:" + pref_interval);

		Globo.repeating = true;
		
		AlarmManager am= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
	    Intent reminderIntent = new Intent(context, RepeatReceiver.class); 
	    PendingIntent repeatIntent = PendingIntent.getBroadcast(context, 0, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    am.cancel(repeatIntent); 
	    // Only one repeat is armed per call; a further chime needs another call to this method.
	    AlarmUtil.setAlarm(am, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, repeatIntent); 
	
	}

	/**
	 * Routes the ringtone to the notification stream through the older call.
	 */
	@SuppressWarnings("deprecation")
	private static void setStreamType(Ringtone ringtone) {
		ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
	}

	/**
	 * API 21+ counterpart that marks the ringtone's usage as a notification.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void setAudioAttributes(Ringtone ringtone) {
		AudioAttributes.Builder builder = new AudioAttributes.Builder();
		builder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
		ringtone.setAudioAttributes(builder.build());
	}
	

}
