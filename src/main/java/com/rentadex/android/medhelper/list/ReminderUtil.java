package com.rentadex.android.medhelper.list;

import android.database.Cursor;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.DateUtilStatic;

import java.util.Calendar;
import java.util.Vector;

//
//ReminderUtil
//
// Builds the ReminderMap of one day for one reminder time:
//   - dose logs already recorded for that day (complete),
//   - scheduled times of active prescriptions that have no log yet.
//

public class ReminderUtil {
	
	/**
	 * Returns the reminders of one reminder time on the selected day. forwhat "log" returns only
	 * dose logs. Any other value also adds pending scheduled times, and "notification" then strips
	 * completed and as-needed entries.
	 */
	public static ReminderMap createList(long selectedMillis, long reminderTime, String forwhat, Long userId) {
		// normalize the selected millis
		selectedMillis = CalendarUtilStatic.startOfDayInMillis(selectedMillis);
		
		// First  get Doselogs for today
		ReminderMap rlu = getReminderMap( selectedMillis, reminderTime, forwhat, userId);
		
		// Then get prescription/timetodo that doesn't have their logs
		if ( !forwhat.equals( "log")) {
			String time = getActivePrescriptionsToday(selectedMillis, reminderTime,  userId);
			// Must run after getReminderMap: a scheduled time whose key already holds a logged
			// dose is skipped, so the completed log is kept instead of the pending entry.
			addReminderTime(selectedMillis, time, rlu);
		}
		
		if( forwhat.equals( "notification")) {
			 purgeComplete(rlu);
			 
		}
		
		return rlu;
	}
	
	 
	public static ReminderMap purgeComplete(final ReminderMap map) {
		// delete asneeed
		map.asneeded.clear();
		
		// delete completed reminder
		Vector<String> delKey = new Vector<String>();
		for(Reminder r : map.map.values() ) {
			if ( r.complete == 1 ) {
				// Rebuilds the same "scheduledtime-prescriptionid" key used when the reminder was
				// put; a change to the key format must be made in every place that builds it.
				delKey.add(r.scheduledtime +"-" + r.prescriptionid );
			}
		}
		// Keys are collected first and removed here because removing from map while iterating its
		// values would throw ConcurrentModificationException.
		for ( String s : delKey ) {
			 map.map.remove(s);
		}
		return map;
	}
	
	/**
	 * sql_time must select the twelve columns listed below in that order, since columns are read
	 * by index.
	 */
	public static void addReminderTime( long today, final String sql_time, final ReminderMap rlu ) {
		
		Cursor c2 = SDB.get().rawQuery(sql_time, null);
		D.D("sql_time: " + sql_time);
		D.D("valid count:" + c2.getCount());
		
		while ( c2.moveToNext() ) {
			// If item exist in current Doselog List, don't add to the list
			
			//pres  _id,prescriptionid ,remindertime , dosage ,timedescription ,name ,inventorytype,medname,schedulepattern ,weekday ,prescription.userid,user.name
			Reminder r = new Reminder();
			r.doselogid = 0;
			r.prescriptionid = c2.getLong(1);
			r.remindertime =  c2.getInt(2);
			// The reminder time of day placed on the selected day, so it matches the scheduledtime
			// of a log for the same dose.
			r.scheduledtime = DateUtilStatic.timeofdayToMillis(c2.getInt(2), today);
			r.scheduleddosage = c2.getFloat(3);
			r.scheduletype = 0;
			r.complete = 0;
			r.inventorytype = c2.getInt(6);
			r.medicationname = c2.getString(7);
			r.prescriptionname = c2.getString(5);
			r.userid = c2.getLong(10);
			r.profilename = c2.getString(11);

			
			int timeofday = r.remindertime;
			int pattern = c2.getInt(8);
			int dayofweek = c2.getInt(9);
	
			// check for weekly time to do
			D.D( "timeof day: " + timeofday ); 
			// weekly pattern (2): skip unless the weekday of the selected day matches
			if( pattern == LT.PATTERN_DAYOFWEEK && ( pattern != LT.PATTERN_DAYOFWEEK || DateUtilStatic.dayofWeek(today) != dayofweek ))
			{ continue; } // if (pattern == 2 &&...
			
			// Keeps an existing entry, the logged dose put by getReminderMap.
			if ( !rlu.map.containsKey( r.scheduledtime +"-" + r.prescriptionid ) ) {
				rlu.map.put( r.scheduledtime +"-" + r.prescriptionid, r ); 
			}
			
			
		} // while
		c2.close();
		return;
	}
	
	
	/*
	 * Get complete Doselog List on this Date, for this Reminder Time
	 * 
	 * @param: long selectedTime,
	 * @action: generate map
	 */
	public static ReminderMap getReminderMap ( final long selectedTime, long timeofday,  String forwhat, Long userId ) {
		
		final long selectedDate_timestamp_start = CalendarUtilStatic.startOfDayInMillis(selectedTime);
		final long selectedDate_timestamp_end = CalendarUtilStatic.endOfDayInMillis(selectedTime);
		
		String sql = ""; 
		// Null userId means every user who is not suspended; a given id selects that user even if
		// suspended.
		String u_sql = ( userId == null ) ? " and user.suspended = 0 " : ( "and prescription.userid = " + userId ) ; 
		
		// "log" matches logs by when they were taken (actualtime); notifications match by
		// scheduled day and reminder time.
		if( forwhat.equals( "log")) {
			// Get Doselog For List
			long timeofday_tomillis = DateUtilStatic.timeofdayToMillis( timeofday, selectedDate_timestamp_end );
			
			sql = "select doselog._id,doselog.prescriptionid,doselog.remindertime,doselog.scheduledtime,doselog.actualtime,doselog.scheduleddosage,doselog.actualdosage,doselog.inventorytype,doselog.scheduletype,prescription.name,prescription.medname,prescription.userid,user.name " +
				"from doselog, prescription, user " +
				"where " +
				" doselog.prescriptionid=prescription._id " +
				" and prescription.userid = user._id " +
				u_sql +
				" and doselog.actualtime>="+ DateUtilStatic.timeofdayToMillis( timeofday, selectedDate_timestamp_start ) +
				" and doselog.actualtime<=" + timeofday_tomillis ;
		} else { // for notification
		
			sql = "select  doselog._id,doselog.prescriptionid,doselog.remindertime,doselog.scheduledtime,doselog.actualtime,doselog.scheduleddosage,doselog.actualdosage,doselog.inventorytype,doselog.scheduletype,prescription.name,prescription.medname,prescription.userid,user.name " +
		"from doselog, prescription, user " +
		"where doselog.prescriptionid=prescription._id " +
		" and prescription.userid = user._id " +
		u_sql +
		" and doselog.scheduledtime>=" + selectedDate_timestamp_start +
		" and doselog.scheduledtime<=" + selectedDate_timestamp_end +
		" and doselog.remindertime=" + timeofday;
		}
		Cursor cursor_doselogList = SDB.get().rawQuery(sql, null);
		D.D("Doselog size:" + cursor_doselogList.getCount());
		D.D(sql);
		
		ReminderMap rlu = new ReminderMap(timeofday, userId);
		while (cursor_doselogList.moveToNext()) {
			Reminder r = new Reminder();
			r.doselogid = cursor_doselogList.getLong(0);
			r.prescriptionid = cursor_doselogList.getLong(1);
			r.remindertime =  cursor_doselogList.getInt(2);
			r.scheduledtime = cursor_doselogList.getLong(3);
			r.actualtime = cursor_doselogList.getLong(4);
			r.scheduleddosage = cursor_doselogList.getFloat(5);
			r.actualdosage = cursor_doselogList.getFloat(6);
			r.inventorytype = cursor_doselogList.getInt(7);
			r.scheduletype = cursor_doselogList.getInt(8);
			r.complete = 1;
			r.prescriptionname = cursor_doselogList.getString(9);
			r.medicationname = cursor_doselogList.getString(10);
			r.userid = cursor_doselogList.getInt(11);
			r.profilename = cursor_doselogList.getString(12);
			
			//
			// Put doselog to rlu map
			// 
			if( r.scheduletype == 0) {
				rlu.map.put(r.scheduledtime + "-" + r.prescriptionid, r);
			} else {
				// As-needed logs have no fixed schedule, so they are keyed by doselog id and
				// several on one day never overwrite each other.
				rlu.asneeded.put(Long.toString(r.doselogid), r);
			}
		}
		
		cursor_doselogList.close();
		return rlu;
	}
	
	
	// Get time series for the prescription that doesn't have a reminder
	public static String getActivePrescriptionsToday(final long selectedMillis, final long reminderTime, final Long userId) {
		
		// ids of the prescriptions due on the selected day
		Vector <Long> list  ;
		list =  new Vector<Long>() ;
		
		// Prescription List ( all active )
		long selectedMillis_day = CalendarUtilStatic.startOfDayInMillis(selectedMillis);
		String time;
		
		String sql = "select prescription._id, prescription.startdate,  prescription.schedulepattern,  prescription.interval  " +
		"from prescription, user  " +
		"where prescription.userid=user._id " +
		" and prescription.enddate>="+ selectedMillis_day +
		" and prescription.startdate<=" + selectedMillis_day ;
		if( userId != null ) { 
			sql = sql + " and prescription.userid = " + userId ;
		} else {
			sql = sql + " and user.suspended = 0 " ;		
		}
		sql = sql + " and (scheduletype=0 OR scheduletype = 2) ";
		
		Cursor c1 = SDB.get().rawQuery(sql, null);
		
		while (c1.moveToNext()) {
			Long prescriptionID = c1.getLong(0);
			long startdate = c1.getLong(1);
			int sp = c1.getInt(2);
			int in = c1.getInt(3);	
			Calendar c = null;
			if ( sp == 0 ) { // check day
				// Daily pattern: due when the day count since the start date is a multiple of the
				// interval, e.g. interval 3 gives days 0, 3, 6. An interval of 0 throws
				// ArithmeticException.
				if ( CalendarUtilStatic.getDaysDiff(selectedMillis, startdate) % in == 0 ) {
					list.add(prescriptionID);
				}
			} else if ( sp == 1 ) { // check month
					
				Calendar startCal = Calendar.getInstance();
				startCal.setTimeInMillis(startdate);
				int startMonthDay = startCal.get(Calendar.DAY_OF_MONTH);
				
				c = Calendar.getInstance();
				c.setTimeInMillis(selectedMillis);
				int currentMonthDay = c.get(Calendar.DAY_OF_MONTH);
					
				c.setTimeInMillis(CalendarUtilStatic.getEndOfMonth(selectedMillis));
				int endofmonthDay = c.get(Calendar.DAY_OF_MONTH);
					
				// Monthly pattern: due on the start day of month, or on the last day of a shorter
				// month. Started on the 31st, it falls on 30 April and on 28 or 29 February.
				if( (CalendarUtilStatic.getMonthsDiff(startCal, c) % in  == 0)  
					// current date is same as startdate
					&& (( startMonthDay ==  currentMonthDay ) 
					// current date might contain the day that >= 29 
					|| ( currentMonthDay == endofmonthDay && startMonthDay > currentMonthDay ) )  ) {
					list.add(prescriptionID);
				}
			} else if( sp == 2 ) { 
				// Weekly prescriptions are always listed here; their weekday is checked per time
				// row in addReminderTime.
				list.add(prescriptionID);
			} 
		}
		// build the IN list of prescription ids
		boolean firstValue = true;
		StringBuilder where = new StringBuilder();
		where.append("(");
		// With no due prescriptions the list stays "()".
		for (Long value : list) {
		    if (firstValue) 
		        firstValue = false;
		    else
		    {
		        where.append(", ");
		    }
		    where.append(value.toString());
		}
	    // Only time rows at this reminder time are returned.
	    time = "SELECT time._id,time.prescriptionid,time.remindertime,time.dosage,time.timedescription,prescription.name,prescription.inventorytype,prescription.medname,prescription.schedulepattern,time.weekday ,prescription.userid,user.name " +
			"from time, prescription, user " + // doseTime Table is time table, 
			" WHERE time.prescriptionid=prescription._id " + 
			" and time.remindertime="+reminderTime+
			" and prescription.userid = user._id " +
			" and time.prescriptionid in " + where.append(")") ;
				
		c1.close();
		return time;
	}

	
};
