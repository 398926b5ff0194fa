package com.rentadex.android.medhelper.list;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Schedule.TIME -> ReminderMap
 * map -> reminder
 */

public class ScheduleMap {
	/**
	 * Keyed by reminder time of day; the TreeMap keeps iteration in ascending time order.
	 */
	public SortedMap<Long,ReminderMap> map; // time -> (scheduledtime,prescriptionid) -> Reminder 
	
	public final static int TYPE_DEFAULT = 0; // default schedule map rendering
	public final static int TYPE_NOTIFICATION_REMINDER = 1; // special rendering
	
	public int type = TYPE_DEFAULT;  
	public ScheduleMap(int type) {
		this.type = type;
		map = new TreeMap<Long, ReminderMap>();
	}
	
	public void SortReminderMedicationOrPrescription(){
		for ( ReminderMap r : map.values() ){
			r.SortMedicationOrPrescription();
		}
	}

}
