/*
 * Builds the main dashboard menu from DashRow entries and starts the screen for a tapped row. The
 * constructor calls fillList, which adds schedule, med log, notes, appointments and profiles rows.
 * Only when Globo.isbeta is set does it add a cloud sync row that opens CSMenu. getView draws each
 * row's name and icon. clickRow matches the row's command against the ROW_ constants to pick the
 * click method that launches the matching list Activity.
 */
package com.rentadex.android.medhelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act2.CSMenu;
import com.rentadex.android.medhelper.act2.ListAppointment;
import com.rentadex.android.medhelper.act2.ListMedLog;
import com.rentadex.android.medhelper.act2.ListMySchedule;
import com.rentadex.android.medhelper.act2.ListNote;
import com.rentadex.android.medhelper.act2.ListProfile;
import com.rentadex.android.medhelper.root.R;

import java.util.ArrayList;

public class DashAdapter extends ArrayAdapter<DashRow> {
    LayoutInflater mInflater;
    int layoutid;

    public DashAdapter(Context context, int resource) {
        super(context, resource, new ArrayList<DashRow>());
        // Runs before mInflater and layoutid are assigned; it only adds items, so no view is drawn
        // yet.
        fillList();
        mInflater = LayoutInflater.from(context);
        layoutid = resource;
    }

    /**
     * Appends to the current items without clearing, so calling it again duplicates every row.
     */
    public void fillList() {
        add(new DashRow("Schedule", R.drawable.icon_list_schedule, ROW_SCHEDULE));
        add(new DashRow("Med Log", R.drawable.icon_list_medlog, ROW_MEDLOG));
        add(new DashRow("Notes", R.drawable.icon_list_note, ROW_NOTE));
        add(new DashRow("Appointments", R.drawable.icon_list_appointment, ROW_APPOINTMENT));
        add(new DashRow("Profiles", R.drawable.icon_list_profile, ROW_PROFILE));
        // The flag is read only here, so the cloud sync row is shown or left out for the life of
        // this adapter.
        if (Globo.isbeta)add(new DashRow("Cloud Sync", R.drawable.icon_list_cloudsync, ROW_CLOUDSYNC));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses a recycled view when one is given and otherwise inflates a new one without a
        // parent. Name and icon are always overwritten, so no stale content remains.
        if (convertView == null) {
            view = mInflater.inflate(layoutid, null);
        } else {
            view = convertView;
        }

        DashRow dashrow = getItem(position);
        if (dashrow != null) {
            TextView textview_name = (TextView) view.findViewById(R.id.text_name);
            ImageView row_icon = (ImageView) view.findViewById(R.id.row_icon);
            textview_name.setText(dashrow.name);
            row_icon.setImageResource(dashrow.image);
        }
        return view;
    }

    /**
     * Takes any Context, unlike the cloud sync menu, and ignores commands that match no constant;
     * position must be in range for getItem.
     */
    public void clickRow(Context ctx, int position) {
        DashRow row = getItem(position);
        String command = row.command;
        if (TextUtils.equals(command, ROW_SCHEDULE)) {
            clickSchedule(ctx);
        } else if (TextUtils.equals(command, ROW_MEDLOG)) {
            clickMedLog(ctx);
        } else if (TextUtils.equals(command, ROW_NOTE)) {
            clickNote(ctx);
        } else if (TextUtils.equals(command, ROW_APPOINTMENT)) {
            clickAppointment(ctx);
        } else if (TextUtils.equals(command, ROW_PROFILE)) {
            clickProfile(ctx);
        } else if (TextUtils.equals(command, ROW_CLOUDSYNC)) {
            clickCloudSync(ctx);
        }
    }

    /**
     * Each launcher builds an explicit Intent naming one screen class and starts it from the given
     * context.
     */
    public void clickSchedule(Context context) {
        Intent i = new Intent();
        i.setClass(context, ListMySchedule.class);
        context.startActivity(i);
    }

    public void clickMedLog(Context context) {
        Intent i = new Intent();
        i.setClass(context, ListMedLog.class);
        context.startActivity(i);
    }

    public void clickNote(Context context) {
        Intent i = new Intent();
        i.setClass(context, ListNote.class);
        context.startActivity(i);
    }

    public void clickAppointment(Context context) {
        Intent i = new Intent();
        i.setClass(context, ListAppointment.class);
        context.startActivity(i);
    }

    public void clickProfile(Context context) {
        Intent i = new Intent();
        i.setClass(context, ListProfile.class);
        context.startActivity(i);
    }

    public void clickCloudSync(Context context){
        Intent i = new Intent();
        i.setClass(context, CSMenu.class);
        context.startActivity(i);
    }

    /**
     * Command keys shared by fillList and clickRow. A new row needs a constant here, an add in
     * fillList and a branch in clickRow.
     */
    public static final String ROW_SCHEDULE = "schedule";
    public static final String ROW_MEDLOG = "medlog";
    public static final String ROW_NOTE = "note";
    public static final String ROW_APPOINTMENT = "appointment";
    public static final String ROW_PROFILE = "profile";
    public static final String ROW_CLOUDSYNC = "cloudsync";
}
