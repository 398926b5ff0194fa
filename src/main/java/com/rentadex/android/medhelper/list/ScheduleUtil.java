package com.rentadex.android.medhelper.list;

import android.database.Cursor;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;

import java.util.Calendar;
import java.util.Vector;

//
//ScheduleUtil
//
// Builds the ScheduleMap of one day: reminder time -> ReminderMap, filled from
// dose logs already recorded and from scheduled times of active prescriptions,
// then sets the status of each ReminderMap.
//
public class ScheduleUtil {
	
	/**
	 * Returns every reminder time of the selected day that has a log or a due scheduled dose, each
	 * with its status set.
	 */
	public static ScheduleMap createList( long selectedMillis, Long userId) {
		// normalize the selected millis
		selectedMillis = CalendarUtilStatic.startOfDayInMillis(selectedMillis);
		D.D(""+selectedMillis);
		// First  get Doselogs for today
		ScheduleMap rlu = getScheduleMap( selectedMillis, userId);
		
		// Then get prescription/timetodo that doesn't have their logs
		String time = getActivePrescriptionsToday(selectedMillis, userId);
		// Order matters: logs are loaded first so a scheduled dose already logged keeps its
		// complete entry, and setStatus runs last because it needs both.
		addReminderTime(selectedMillis, time, rlu, userId);

		setStatus(rlu);
		return rlu;
	}
	
	
	 
	
	/**
	 * Covers all reminder times of the day: a time with no logs gets a new ReminderMap here.
	 */
	public static void addReminderTime( long today, final String sql_time, final ScheduleMap map, Long userId ) {
		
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
			r.scheduledtime = DateUtilStatic.timeofdayToMillis(c2.getInt(2), today);
			r.scheduleddosage = c2.getFloat(3);
			r.scheduletype = 0;
			r.complete = 0;
			r.inventorytype = c2.getInt(6);
			r.medicationname = c2.getString(7);
			r.prescriptionname = c2.getString(5);
			r.userid = c2.getLong(10);
			r.profilename = c2.getString(11);
		
			long timeofday = r.remindertime;
			int pattern = c2.getInt(8);
			int dayofweek = c2.getInt(9);
	
			// check for weekly time to do
			D.D( "timeof day: " + timeofday ); 
			D.D( "day of week: " + CalendarUtilStatic.getDayOfWeek(r.scheduledtime) );
			// weekly pattern (2): skip unless the weekday of the selected day matches
			if( pattern == LT.PATTERN_DAYOFWEEK && ( pattern != LT.PATTERN_DAYOFWEEK || DateUtilStatic.dayofWeek(today) != dayofweek ))
			{ continue; } // if (pattern == 2 &&...
			
			
			if ( map.map.containsKey(timeofday)) { // if map has remindermap
				// Keeps an existing logged entry for the same scheduled time and prescription.
				if ( !map.map.get(timeofday).map.containsKey( r.scheduledtime +"-" + r.prescriptionid) ) { // if remindermap doesn't has reminder, then add to remindermap
					map.map.get(timeofday).map.put( r.scheduledtime +"-" + r.prescriptionid, r ); 
				}
			} else { // this is fetch from db only
				ReminderMap rm = new ReminderMap(timeofday, userId);
				rm.map.put( r.scheduledtime +"-" + r.prescriptionid, r );
				map.map.put(timeofday, rm);
			}
			
			
		} // while
		c2.close();
		return;
	}
	
	
	/*
	 * Get complete Doselog List on this Date, grouped by Reminder Time
	 * 
	 * @param: long selectedTime,
	 * @action: generate map
	 */
	public static ScheduleMap getScheduleMap ( final long selectedTime, Long userId ) {
		
		final long selectedDate_timestamp_start = CalendarUtilStatic.startOfDayInMillis(selectedTime);
		final long selectedDate_timestamp_end = CalendarUtilStatic.endOfDayInMillis(selectedTime);
		String sql = ""; 
		
		// Null userId means all users who are not suspended; otherwise that user only.
		String u_sql = ( userId == null ) ? " and user.suspended = 0 " : ( " and prescription.userid = " + userId ) ; 
		
		// Get Doselog For List
		sql = "select  doselog._id,doselog.prescriptionid,doselog.remindertime,doselog.scheduledtime,doselog.actualtime,doselog.scheduleddosage,doselog.actualdosage,doselog.inventorytype,doselog.scheduletype,prescription.name,prescription.medname,prescription.userid,user.name " +
		"from doselog, prescription, user  " +
		"where doselog.prescriptionid=prescription._id " +
		" and prescription.userid = user._id " +
		u_sql +
		" and scheduledtime>=" + selectedDate_timestamp_start +
		" and scheduledtime<=" + selectedDate_timestamp_end ;
		Cursor cursor_doselogList = SDB.get().rawQuery(sql, null);
		D.D("Doselog size:" + cursor_doselogList.getCount());
		
		ScheduleMap rlu = new ScheduleMap(ScheduleMap.TYPE_DEFAULT);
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
			r.userid = cursor_doselogList.getLong(11);
			r.profilename = cursor_doselogList.getString(12);
			
			//
			// Put doselog to rlu map
			// 
			long timeofday = r.remindertime;
			// A ReminderMap is created on the first log seen for a reminder time.
			if( !rlu.map.containsKey( timeofday )) {
				rlu.map.put( timeofday, new ReminderMap(timeofday, userId));
			}
			ReminderMap remap = rlu.map.get( timeofday);
			
			if ( r.scheduletype == 0 ) {
				remap.map.put(r.scheduledtime + "-" + r.prescriptionid, r); 
			} else {
				// As-needed logs are keyed by doselog id so several per day never overwrite each
				// other; setStatus does not look at them.
				remap.asneeded.put(Long.toString(r.doselogid), r);
			}
		}
		
		cursor_doselogList.close();
		return rlu;
	}

	/**
	 * Status comes from the scheduled reminders only, compared against now. 1 means all complete,
	 * 2 some complete, 3 none complete and none later than now, 4 none complete with some later.
	 * Example: two logged and one pending gives 2.
	 */
	public static void setStatus(ScheduleMap rlu) {
		
		Clock clock = new Clock();
		for ( ReminderMap r : rlu.map.values() ) {
			D.D("remindermap loop:");
			boolean complete = false;
			boolean notyetComplete = false;
			boolean future = false;
			for ( Reminder r2 : r.map.values() ){
				if (r2.scheduledtime > clock.nowstatic ) {
					future = true;
				}
				if ( r2.complete == 1 ) {
					complete = true;
				} else {
					notyetComplete = true;
				}
			}
			
			// A ReminderMap holding only as-needed logs matches no branch and keeps its previous
			// status.
			if ( complete && notyetComplete == false) {
				r.status = ReminderStatus.COMPLETE; // all complete
			} else if ( complete && notyetComplete ){
				r.status = ReminderStatus.PARTIAL; // partially complete
			} else if ( !complete && notyetComplete && future == false) {
				r.status = ReminderStatus.INCOMPLETE; // none complete, none in the future
			} else if ( !complete && notyetComplete && future == true) {
				r.status = ReminderStatus.FUTURE; // none complete, some in the future
			}
			D.D("status: "+ r.status);
			
			r.status_complete = complete;
			// Overdue whenever any reminder is pending and none lies in the future, including when
			// status is 2. The flag is only set here, never cleared.
			if ( notyetComplete && future == false) {
				r.status_overdue = true;				
			}
		}
	}

	public static String getActivePrescriptionsToday(final long selectedMillis, final Long userId) {
		
		// ids of the prescriptions due on the selected day
		Vector <Long> list  ;
		list =  new Vector<Long>() ;
		
		// Prescription List ( all active )
		long selectedMillis_day = CalendarUtilStatic.startOfDayInMillis(selectedMillis);
		String time;
		
		String sql = "select prescription._id,prescription.startdate,prescription.schedulepattern,prescription.interval  " +
		"from prescription, user  " +
		"where prescription.userid = user._id " +
		" and prescription.enddate>="+ selectedMillis_day +
		"  and prescription.startdate<=" + selectedMillis_day + " " ;
		if( userId != null ) {  
			sql = sql + " and prescription.userid = " + userId ;
		} else {
			sql = sql + " and user.suspended = 0 " ;		
		}
	
		sql = sql + " and (scheduletype=0 OR scheduletype = 2) ";
		D.D( "SQL PRESCRIPTION ALL" + sql);
		Cursor c1 = SDB.get().rawQuery(sql, null);
		D.D( "PRESCRIPTION ALL count: "+c1.getCount());
		while (c1.moveToNext()) {
			Long prescriptionID = c1.getLong(0);
			long startdate = c1.getLong(1);
			int sp = c1.getInt(2);
			int in = c1.getInt(3);
			
			Calendar c = null;
			if ( sp == 0 ) { // check day
				// Daily pattern: due when the day count since start is a multiple of the interval.
				// An interval of 0 throws ArithmeticException.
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
				
				// Monthly pattern: due on the same day of month, or on the last day when the month
				// is too short, e.g. a start on the 31st is due on 30 April.
				if( (CalendarUtilStatic.getMonthsDiff(startCal, c) % in  == 0)  
					// current date is same as startdate
					&& (( startMonthDay ==  currentMonthDay ) 
					// current date might contain the day that >= 29 
					|| ( currentMonthDay == endofmonthDay && startMonthDay > currentMonthDay ) )  ) {
					list.add(prescriptionID);
				}
			} else if( sp == 2 ) { 
					// Weekly prescriptions are always listed; their weekday is checked per time
					// row in addReminderTime.
					list.add(prescriptionID);
			} 
		}
		// build the IN list of prescription ids
		boolean firstValue = true;
		StringBuilder where = new StringBuilder();
		where.append("(");
		for (Long value : list) {
		    if (firstValue) 
		        firstValue = false;
		    else
		    {
		        where.append(", ");
		    }
		    where.append(value.toString());
		}
	    // Returns all reminder times of the due prescriptions, so the whole day can be grouped by
	    // time.
	    time = "select time._id,time.prescriptionid,time.remindertime,time.dosage,time.timedescription,prescription.name,prescription.inventorytype,prescription.medname,prescription.schedulepattern,time.weekday ,prescription.userid,user.name " +
			"from time, prescription, user " + // doseTime Table is time table, 
			" where time.prescriptionid=prescription._id " + 
			" and prescription.userid = user._id " +
			" and prescriptionid in " + where.append(")") ;
		c1.close();
		return time;
	}

	
};
