/*
 * Shows each time slot of a ScheduleMap as one list row, with a header for the time of day
 * followed by sub-lines for the medications due or taken at that slot. The constructor copies the
 * map's values into an array once, so getCount, getItem and getView index that array, and later
 * changes to the map are not seen. getView builds a new row on each call rather than reusing
 * convertView, and adds sub-views in a fixed order: as-needed entries first, then scheduled
 * entries by completion state.
 */
package com.rentadex.android.medhelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.list.Reminder;
import com.rentadex.android.medhelper.list.ReminderMap;
import com.rentadex.android.medhelper.list.ReminderStatus;
import com.rentadex.android.medhelper.list.ScheduleMap;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.profile.ProfileUtil;

public class ScheduleMapAdapter extends BaseAdapter {
	Context ctx;
    LayoutInflater mInflater;
    ReminderMap[] list;
    boolean showProfiles = false;
    int schedule_type;
    
    /**
     * A null map leaves an empty array and schedule_type at 0, so the list shows no rows.
     */
    public ScheduleMapAdapter(Context context, ScheduleMap map, Long singleprofileid){        
        ctx = context;
        mInflater = ((Activity)ctx).getLayoutInflater();
        showProfiles = ProfileUtil.getShowProfiles(singleprofileid);
        if (map != null){
            // Slot order follows the map's value iteration order.
            list = map.map.values().toArray(new ReminderMap[map.map.values().size()]);
            schedule_type = map.type;
        } else {
            list = new ReminderMap[0];
        }
    }	
    public int getCount() {return list.length;}	
	public Object getItem(int position) {return list[position];}
	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {return 0;}
	
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Read once, so the yesterday test and every overdue check in this row compare against the
	    // same instant.
	    long begin_time = Clock.newStatic();
        LinearLayout row = (LinearLayout) mInflater.inflate(R.layout.row_myschedule, parent, false);
        String rowname = DateUtilStatic.intHourToString(list[position].timeofday);
        // schedule type 1: reminders from before today's start are flagged as yesterday's
        if (schedule_type == ScheduleMap.TYPE_NOTIFICATION_REMINDER){
            if (list[position].scheduledtime < CalendarUtilStatic.startOfDayInMillis(begin_time)){
                rowname += " Yesterday";
            }
        }
        
        D.D(rowname);
        TextView text = (TextView)row.findViewById(R.id.remindertime);
        text.setText(rowname);
        // The header colour comes from the slot's overall status.
        text.setTextColor(ReminderStatus.getColor(ctx, list[position].status));
                
        // As-needed entries: a divider, the profile name in size 11 when profiles are shown, then
        // the dosage and medication name, all in the as-needed colour. The profile line is added
        // before the dosage line, so it appears above it.
        for (Reminder r : list[position].asneededValues){
            String medname = r.prescriptionname;
            View divider = mInflater.inflate(R.layout.divider_list, row, false);
            row.addView(divider);

            text = (TextView) mInflater.inflate(R.layout.subrow_myschedule_text, row, false);
            String subrowname = NumberFormatter.cleanFloatThree(r.actualdosage) + " " + medname;
            text.setText(subrowname);
            text.setTextColor(ReminderStatus.getColor(ctx, ReminderStatus.ASNEEDED));
            
            if (showProfiles){
                TextView text2 = (TextView) mInflater.inflate(R.layout.subrow_myschedule_text, row, false);
                text2.setTextColor(ReminderStatus.getColor(ctx, ReminderStatus.ASNEEDED));
                text2.setTextSize(11);
                text2.setText(r.profilename);
                row.addView(text2);
            }
            row.addView(text);
        }
        // Scheduled entries show only for complete 0 or 1; any other value adds nothing to the
        // row.
        for (Reminder r : list[position].mapValues){                    
            String medname = r.prescriptionname;
            if(r.complete == 0){
                View divider = mInflater.inflate(R.layout.divider_list, row, false);

                // The pending line reads actual dosage, a dash, scheduled dosage, then the
                // medication name.
                String subrowname = NumberFormatter.cleanFloatThree(r.actualdosage) + " - " + NumberFormatter.cleanFloatThree(r.scheduleddosage) + " " + medname;
                text = (TextView) mInflater.inflate(R.layout.subrow_myschedule_text, row, false);
				text.setText(subrowname);
            	TextView text2 = (TextView) mInflater.inflate(R.layout.subrow_myschedule_text, row, false);
            	// Only entries whose scheduled time has already passed get the incomplete colour;
            	// future ones keep the layout's default colour.
            	if(r.scheduledtime < begin_time){
            	    text.setTextColor(ReminderStatus.getColor(ctx, ReminderStatus.INCOMPLETE));
            		text2.setTextColor(ReminderStatus.getColor(ctx, ReminderStatus.INCOMPLETE));            		
            	}
                row.addView(divider);
                if (showProfiles){
                	text2.setTextSize(11);
                    text2.setText(r.profilename);
                    row.addView(text2);
                }
            	row.addView(text);
            } else if (r.complete == 1){
                View divider = mInflater.inflate(R.layout.divider_list, row, false);

                text = (TextView) mInflater.inflate(R.layout.subrow_myschedule_text, row, false);
            	// A completed entry leads with the time it was taken, in size 11, followed by the
            	// dosage line.
            	String subrowname = DateUtilStatic.getDateTime(r.actualtime);

            	String actual = NumberFormatter.cleanFloatThree(r.actualdosage) + " - " + NumberFormatter.cleanFloatThree(r.scheduleddosage) + " " + medname;
            	TextView text2 = (TextView) mInflater.inflate(R.layout.subrow_myschedule_text, row, false);
            	text2.setText(actual);
            	
				text.setText(subrowname);
            	text2.setTextColor(ReminderStatus.getColor(this.ctx, ReminderStatus.COMPLETE));
            	text.setTextColor(ReminderStatus.getColor(this.ctx, ReminderStatus.COMPLETE));
            	text.setTextSize(11);
                row.addView(divider);
            	
            	if (showProfiles){
                    // When profiles are shown, the profile name is appended to the time line
                    // instead of getting its own line.
                    subrowname = text.getText().toString() + " - " + r.profilename;
                    text.setText(subrowname);
            	}
            	row.addView(text);
            	row.addView(text2);

            }
        }                
        
		return row;
	}
}
