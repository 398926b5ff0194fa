/*
 * Lists a ScheduleMap as one row per ReminderMap time slot. The constructor copies the map's
 * values into an array once, and getView builds every row from scratch. Each row starts with a
 * header showing the slot's time, coloured by its status. Then, for each as-needed reminder, come
 * a divider, an optional profile line and a dosage line. Then, for each reminder in the slot's
 * main map, come a divider, a small time line and a line with the actual and scheduled dosage and
 * the prescription name.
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
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.profile.ProfileUtil;

public class MedLogMapAdapter extends BaseAdapter {
    Context ctx;
    ReminderMap[] list;
    LayoutInflater mInflater;
    boolean showProfiles;

    public MedLogMapAdapter(Context ctx, ScheduleMap scheduleMap, Long profileid) {
        this.ctx = ctx;
        // The context must be an Activity, or this cast throws a ClassCastException.
        mInflater = ((Activity) ctx).getLayoutInflater();
        //check if multi-profile display
        showProfiles = ProfileUtil.getShowProfiles(profileid);

        // Row order follows the iteration order of the map's values, and later changes to the map
        // are not seen by this adapter; a null map gives an empty list.
        if (scheduleMap != null) list = scheduleMap.map.values().toArray(new ReminderMap[0]);
        else list = new ReminderMap[0];
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout row = null;
        // Each call inflates a fresh row, since child views are appended to it below and a
        // recycled row would keep its old subrows.
        row = (LinearLayout) mInflater.inflate(R.layout.row_myschedule, parent, false);

        String time = DateUtilStatic.intHourToString(list[position].timeofday);
        D.D(time);
        TextView tv = (TextView) row.findViewById(R.id.remindertime);
        tv.setText(time);
        tv.setTextColor(ReminderStatus.getColor(ctx, list[position].status));

        for (Reminder b : list[position].asneeded.values()) {
            String name = b.prescriptionname;
            View divider = mInflater.inflate(R.layout.divider_list, row, false);

            TextView subrow = (TextView) mInflater.inflate(R.layout.subrow_myschedule_text, row, false);
            // As-needed entries show only the actual dosage, with no scheduled one.
            subrow.setText(NumberFormatter.cleanFloatThree(b.actualdosage) + " " + name);
            subrow.setTextColor(ReminderStatus.getColor(ctx, ReminderStatus.ASNEEDED));

            row.addView(divider);

            if (showProfiles){
                TextView tv_profile = (TextView) mInflater.inflate(R.layout.subrow_myschedule_text, row, false);
                tv_profile.setTextColor(ReminderStatus.getColor(ctx, ReminderStatus.ASNEEDED));
                tv_profile.setTextSize(11);
                tv_profile.setText(b.profilename);
                row.addView(tv_profile);
            }

            row.addView(subrow);
        }

        for (Reminder b : list[position].map.values()) {
            String name = b.prescriptionname;
            View divider = mInflater.inflate(R.layout.divider_list, row, false);

            TextView tvtime = (TextView) mInflater.inflate(R.layout.subrow_myschedule_text, row, false);
            TextView subrow = (TextView) mInflater.inflate(R.layout.subrow_myschedule_text, row, false);

            String stime = DateUtilStatic.getDateTime(b.scheduledtime);
            // Actual dosage comes first, then " - " and the scheduled dosage, then the name.
            subrow.setText(NumberFormatter.cleanFloatThree(b.actualdosage) + " - " + NumberFormatter.cleanFloatThree(b.scheduleddosage) + " " + name);
            tvtime.setText(stime);
            subrow.setTextColor(ReminderStatus.getColor(ctx, ReminderStatus.COMPLETE));
            tvtime.setTextColor(ReminderStatus.getColor(ctx, ReminderStatus.COMPLETE));
            tvtime.setTextSize(11);

            row.addView(divider);
            if (showProfiles){
                // Here the profile name is appended to the time line, while as-needed entries get
                // a separate small profile line.
                tvtime.setText(tvtime.getText().toString()+" - "+b.profilename);
            }
            row.addView(tvtime);
            row.addView(subrow);

        }

        return row;
    }
}
