/*
 * Fills appointment list rows from a cursor whose column 1 is a timestamp shown with its weekday,
 * column 2 a type code, column 3 a referenced row id, column 4 the second line and column 5 a
 * profile name. newView inflates row_list_appointment. bindView runs for every new or recycled
 * row: it sets the icon from the type and, for doctor and pharmacy types, runs its own query on
 * SDB to fetch the referenced name for the third line. Whether the profile name shows is decided
 * once in the constructor, from the profile id passed in.
 */
package com.rentadex.android.medhelper.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.profile.ProfileUtil;

public class AppointmentAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    private Long singleprofileid;
    private boolean showProfiles;

    public AppointmentAdapter(Context context, Cursor c, Long profileid) {
        super(context, c);
        this.singleprofileid = profileid;
        // Computed once, so a later change in profile settings only shows once a new adapter is
        // built.
        this.showProfiles = ProfileUtil.getShowProfiles(profileid);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView name2 = (TextView) view.findViewById(R.id.name2);
        TextView name3 = (TextView) view.findViewById(R.id.name3);
        TextView profilename = (TextView) view.findViewById(R.id.profilename);
        ImageView icon = (ImageView) view.findViewById(R.id.rowicon);

        String first = DateUtilStatic.getDateTimeWithWeekday(cursor.getLong(1));
        String second = cursor.getString(4);
        String prof = cursor.getString(5);
        int t = cursor.getInt(2);
        long ref = cursor.getLong(3);
        // Starts empty so that the other-type case and a lookup that finds no row both leave a
        // non-null value for the length check below.
        String third = "";
        switch (t){
            case LT.APPOINTMENTTYPE_DOCTOR:
                icon.setImageResource(R.drawable.icon_list_doctor);
                // One extra query runs each time a row is bound, and its cursor is closed right
                // after the first name is read; a missing row leaves third empty.
                Cursor docCursor = SDB.get().rawQuery("select name from doctor where _id = "+ref,null);
                if (docCursor.moveToFirst())third = docCursor.getString(0);
                docCursor.close();
                break;
            case LT.APPOINTMENTTYPE_PHARMACY:
                icon.setImageResource(R.drawable.icon_list_pharmacy);
                Cursor pharCursor = SDB.get().rawQuery("select name from pharmacy where _id = "+ref,null);
                if (pharCursor.moveToFirst())third = pharCursor.getString(0);
                pharCursor.close();
                break;
            case LT.APPOINTMENTTYPE_OTHER:
                icon.setImageResource(R.drawable.icon_list_appointment);
                break;
        }
        // The third line collapses whenever third is empty, and also whenever the type code equals
        // 2, whatever the lookup found.
        if (t != 2 && third.length() != 0)
            name3.setVisibility(View.VISIBLE);
        else
            name3.setVisibility(View.GONE);
        // Visibility is set in both branches because bindView gets recycled rows that may still
        // carry the other state.
        if (showProfiles){
            profilename.setText(prof);
            profilename.setVisibility(View.VISIBLE);
        }else{
            profilename.setVisibility(View.GONE);
        }
        name.setText(first);
        name2.setText(second);
        name3.setText(third);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.row_list_appointment, parent, false);
    }
}
