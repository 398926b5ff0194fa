/*
 * Fills medicine list rows from a cursor, each showing an icon for the schedule type, the drug
 * name, a status line, an optional profile name, and a dimmer color for entries past their end
 * date. The constructor decides once whether profile names show and keeps an inflater. newView
 * inflates an empty row_list_takemeds layout, and bindView then writes the current cursor row into
 * it. Rows are recycled, so bindView sets every visibility and color on each call instead of
 * relying on the inflated defaults.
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

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;
import com.rentadex.android.profile.ProfileUtil;

public class TakemedsAdapter extends CursorAdapter {

    /**
     * Set only in the constructor within this class, so every row bound by this adapter follows
     * the same choice.
     */
    boolean showProfiles;

    public TakemedsAdapter(Context context, Cursor cursor, Long selectedProfile) {
        super(context, cursor);
        showProfiles = ProfileUtil.getShowProfiles(selectedProfile);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater mInflater;

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView imageView = (ImageView)view.findViewById(R.id.rowgraphic);
        TextView textViewName = (TextView)view.findViewById(R.id.name);
        TextView textViewStatus = (TextView)view.findViewById(R.id.name2);
        TextView textViewProfileName = (TextView)view.findViewById(R.id.profilename);

        // Columns are read by position, so the feeding query must keep 1 as drug name, 5 as status
        // text, 6 as schedule type, 7 as profile name and 8 as the end-date flag.
        String drugName = cursor.getString(1);
        String profileName = cursor.getString(7);
        String medName = cursor.getString(5);
        int scheduleType = cursor.getInt(6);
        boolean pastEndDate = cursor.getInt(8) != 0;

        // A null medname column shows as an empty status line.
        if (medName == null) { medName=""; }

        // Type 1 gets the as-needed icon and 2 the prescription as-needed icon. Any other value, 0
        // included, falls to the plain prescription icon.
        switch(scheduleType) {
            case 1:
                imageView.setImageResource(R.drawable.icon_list_asneeded);
                break;
            case 2:
                imageView.setImageResource(R.drawable.icon_list_prescription_asneeded);
                break;
            default:
                imageView.setImageResource(R.drawable.icon_list_prescription);
        }
        textViewName.setText(drugName);
        textViewStatus.setText(medName);
        // Both branches set visibility, so a recycled row that showed a profile name hides it
        // again when profiles are off.
        if (showProfiles) {
            textViewProfileName.setText(profileName);
            textViewProfileName.setVisibility(View.VISIBLE);
        } else {
            textViewProfileName.setVisibility(View.GONE);
        }

        // Any nonzero value in column 8 counts as past the end date and gives all three texts the
        // secondary color. Zero gives all three the primary color.
        if (pastEndDate) {
            textViewName.setTextColor(ThemeUtil.getColor(context, R.attr.list_secondary));
            textViewStatus.setTextColor(ThemeUtil.getColor(context, R.attr.list_secondary));
            textViewProfileName.setTextColor(ThemeUtil.getColor(context, R.attr.list_secondary));
        } else {
            textViewName.setTextColor(ThemeUtil.getColor(context, R.attr.list_primary));
            textViewStatus.setTextColor(ThemeUtil.getColor(context, R.attr.list_primary));
            textViewProfileName.setTextColor(ThemeUtil.getColor(context, R.attr.list_primary));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent lets the row's layout params resolve, while false leaves attaching the
        // row to the list itself.
        final View view = mInflater.inflate(R.layout.row_list_takemeds, parent, false);
        return view;
    }
}
