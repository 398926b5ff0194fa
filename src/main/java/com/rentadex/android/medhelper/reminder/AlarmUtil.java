package com.rentadex.android.medhelper.reminder;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.list.NotificationUtil;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Finds the next reminder time from the database and wraps AlarmManager calls per API level.
 */
public class AlarmUtil {

	
	/**
	 * Returns "remindertime" in static-clock millis and "found". Found is false when only the
	 * fallback time was used. Returns null when the first query yields no rows.
	 */
	public static Bundle getNextAlarm() {
	      
		    long currentTimeMS = Clock.newStatic();
			long startOfDay = CalendarUtilStatic.startOfDayInMillis(currentTimeMS);
		    long endOfDay = CalendarUtilStatic.endOfDayInMillis(currentTimeMS);
		      
		    D.D("GA start: " + startOfDay);
		    D.D("GA end: " + endOfDay);
		    
		    D.D("startoftoday: " + DateUtilStatic.getDateTime(startOfDay));
		    
		      //1) get all the reminders possible for today
		      //2) compare against doselog to get first
		      //3) set alarm to next reminder in actual time
		      //4) if not found, then try for tomorrow
		      //5) if not found, default to 20:00 UTC about a day later
		      
		      Cursor c1;
		      
		      long alarm=0;
		      boolean found=false;

		      int timenow = DateUtilStatic.timeofday(currentTimeMS)+1; //to be sure its really in the future and we don't get wackiness
		      

		      Bundle bundle = new Bundle();

		      
		      //--------------------FIRST WE WILL CHECK TO SEE IF ANY PRESCRIPTION ENDS TODAY OR LATER ---------------
		      
		      c1 = SDB.get().rawQuery("select max(enddate) from prescription where enddate>="+startOfDay,null);
		      

		      
		      
		      
		      if (c1.getCount()==0)
		      {
		    	  c1.close();
		    	  return null;
		      }
		      
		      
		      c1.close();
		      
		      
		      int today_weekday = CalendarUtilStatic.getDayOfWeek(currentTimeMS);
		      
		      // Candidates are today's alarm-enabled times at or after timenow, for weekday 0 or
		      // today's weekday. They are ordered earliest first.
		      c1 = SDB.get().rawQuery("Select time.prescriptionid, time.remindertime "+
		    		  				   " from time"+
		    		  				   " where time.prescriptionid in " +
		    		  				   getActivePrescriptionsToday(currentTimeMS) +
		    		  				   " and time.remindertime>="+timenow+" and time.alarm=1"+
		    		  				   " and (time.weekday=0 or time.weekday="+today_weekday+")"+
		    		  				   " order by remindertime",  
		    		  				   null);
		      
		      int scheduledTime=0;
		      long prescriptionid = 0;
		      int count2;
		      
		      // Stops at the earliest time with no doselog entry for that prescription and time
		      // today. Times that already have a log entry are skipped.
		      while (c1.moveToNext() && !found)
		      {
		    	 scheduledTime = c1.getInt(1);
		         // Computed before the doselog check; when the loop ends without a match, found
		         // stays false and this value is not used.
		         alarm = DateUtilStatic.timeofdayToMillis(c1.getInt(1), startOfDay);
		         prescriptionid = c1.getLong(0);
		         
		         D.D(" today_weekday: " + today_weekday);
		         
			      Cursor cursor2 = SDB.get().rawQuery("select _id from doselog where "+
			    		  "scheduledtime between "+ startOfDay + " and "+//start of day
			    		  endOfDay+" and "+//end of day
			    		  "remindertime="+scheduledTime+" and "+
			    		  "prescriptionid="+prescriptionid,
			    		  null);
			      
			      count2 = cursor2.getCount();	      
			      
			      cursor2.close();
			      
			      if (count2==0)  found = true;	    	  
		      }		      
		      c1.close();
		      
		      if (found)
		      {
		    	   //we now have all the data
		    	   bundle.putLong("remindertime", alarm);
		    	   bundle.putBoolean("found", true);
		    	   return bundle;
		      }

		      
		      //we did not find any alarms for today
		      
		      //---------------------------SECOND WE LOOK FOR AN ALARM TOMORROW----------------------
		      
		      currentTimeMS = CalendarUtilStatic.addDays(currentTimeMS, +1);

		      
		      today_weekday = CalendarUtilStatic.getDayOfWeek(currentTimeMS);
		      
		      startOfDay = CalendarUtilStatic.startOfDayInMillis(currentTimeMS);
		      endOfDay = CalendarUtilStatic.endOfDayInMillis(currentTimeMS);
		      
		      
			  c1 = SDB.get().rawQuery("Select prescriptionid, remindertime" +
 		    		  				  " from time" +
 		    		  				  " where prescriptionid in " + getActivePrescriptionsToday(currentTimeMS) +
		      					      " and time.alarm=1" +
		      					      " and (time.weekday=0 or time.weekday="+today_weekday+") " +
		      					      " order by remindertime", null);
			  
			  while (c1.moveToNext() && !found)
			  {
			         scheduledTime = c1.getInt(1);
			         
			         alarm = DateUtilStatic.timeofdayToMillis(c1.getInt(1), startOfDay);
			         
			         D.D("AlarmUTIL scheduledtime :" + c1.getInt(1) + "  " + alarm);
			    	
				      Cursor cursor2 = SDB.get().rawQuery("select _id from doselog where "+
				    		  "scheduledtime between "+ startOfDay + " and "+//beginning of next day
				    		  endOfDay+" and "+//end of next day
				    		  "remindertime="+scheduledTime+" and "+
				    		  "prescriptionid="+c1.getLong(0),null);
				      count2 = cursor2.getCount();	      
				      
				      cursor2.close();
				      
				      if (count2==0)  found = true;	  
			   }
			  c1.close();		      
		      
			  
			    if (found)
			      {
			    	   //we now have all the data
			    	   bundle.putLong("remindertime", alarm);
			    	   bundle.putBoolean("found", true);
			    	   return bundle;
			      }			  
		      
		      //---------------------------THIRD WE SCHEDULE A DEFAULT ALARM FOR TOMORROW---------------------------
		      Calendar cal = Calendar.getInstance();
		      cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		      cal.add(Calendar.HOUR, 26);
		      cal.set(Calendar.HOUR_OF_DAY, 20);
		      bundle.putLong("remindertime", cal.getTimeInMillis());
			  bundle.putBoolean("found", false);
		      
		      
		      return bundle;		      
		}
	
	
/**
 * Builds an SQL list such as " (3, 7) " for use after IN. It includes prescriptions of
 * non-suspended users whose date range covers the day. Daily ones count when their day offset from
 * startdate is a multiple of interval; day-of-week ones always count. With no matches it returns " () ".
 */
public static String getActivePrescriptionsToday(long timeMS) {
		
		Vector<Long>vec = new Vector<Long>();
		
			long startoftoday = CalendarUtilStatic.startOfDayInMillis(timeMS);

		    Cursor c1 = SDB.get().rawQuery("select prescription._id, prescription.startdate, prescription.schedulepattern, prescription.interval "+
		    		" from prescription, user "+
		    		" where prescription.userid = user._id  " +
		    		" and "+
		    		" prescription.enddate>="+startoftoday+
		    		" and"+
		    		" prescription.startdate<="+startoftoday+
		    		" and"+
		    		" (scheduletype=0" +
		    		" OR scheduletype = 2) "+
		    		" and user.suspended = 0 ",
		    		null);
		   
		    Long pid;
		    
		    long startdate;
		    int schedulePattern;
		    boolean first;
		        
		    Calendar today = Calendar.getInstance();
		    Calendar startdate_cal = Calendar.getInstance();
		    
	        

		    
		    while (c1.moveToNext())
		    {
		    	pid = c1.getLong(0);
		    	startdate = c1.getLong(1);
		    	schedulePattern = c1.getInt(2);
		    	int interval = c1.getInt(3);
		    	
				if (schedulePattern == LT.PATTERN_DAILY)//daily
				{
					// E.g. interval 3: due on days 0, 3, 6, … after startdate.
					if (CalendarUtilStatic.getDaysDiff(timeMS, startdate)%interval == 0)
					{
						vec.add(pid);
					}
				}
				else if (schedulePattern == LT.PATTERN_MONTHLY)//monthly
				{
					
					startdate_cal.setTimeInMillis(startdate);
					int dayOfMonth = startdate_cal.get(Calendar.DAY_OF_MONTH);

					today.setTimeInMillis(timeMS);
					int td = today.get(Calendar.DAY_OF_MONTH);

					today.setTimeInMillis(CalendarUtilStatic.getEndOfMonth(timeMS));
					int endOfMonth = today.get(Calendar.DAY_OF_MONTH);
				
				    
					if (CalendarUtilStatic.getMonthsDiff(startdate_cal, today) % interval==0 &&	//proper interval
							(dayOfMonth == td 													//day of month matches today
									|| (//day of month doesn't exist in some months, OK to do here in last one if it doesn't exist in all months
											td == endOfMonth && dayOfMonth > endOfMonth
										)
							)
						)
					{
						vec.add(pid);
					}
				}
				else if (schedulePattern == LT.PATTERN_DAYOFWEEK)//weekly
				{		
					
					vec.add(pid);
				}
		    }

		    
		    StringBuffer sb = new StringBuffer();
	    	
    		first=true;
    		sb.append(" (");
		    
		    for (Iterator<Long> pi = vec.iterator(); pi.hasNext();){
		    	if (first) first = false;
		    	else sb.append(", ");
		    	sb.append(pi.next().toString());
		    }
    		sb.append(") ");
		    
	  
		    c1.close();
		    return sb.toString();
	}

	/**
	 * True when NotificationUtil.createList() yields an empty map.
	 */
	public static boolean isEmpty() 
	{
		
		boolean result = true;
	    
	    if (!NotificationUtil.createList().map.isEmpty())
	    	result=false;
	    
    	return result;
    	
	}

	/**
	 * Uses the most exact call available: idle-exempt exact from API 23, exact from 19. Before 19,
	 * set() already fires exactly.
	 */
	public static void setAlarm(AlarmManager am, int what, long when, PendingIntent operation) {

		if (Build.VERSION.SDK_INT >= 23) {

			AlarmUtil.setExactAndAllowWhileIdleAlarm(am, what, when, operation);

		} else if (Build.VERSION.SDK_INT >= 19) {

			AlarmUtil.setExactAlarm(am, what, when, operation);

		} else {

			am.set(what, when, operation);
		}
	}

	/**
	 * Kept separate so the KITKAT call is only reached behind the version check in setAlarm.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setExactAlarm(AlarmManager am, int what, long when, PendingIntent operation) {

				am.setExact(what, when, operation);
	}

	/**
	 * Only reached from setAlarm on API 23 and later.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void setExactAndAllowWhileIdleAlarm(AlarmManager am, int what, long when, PendingIntent operation) {

		am.setExactAndAllowWhileIdle(what, when, operation);
	}
}
