/*
 * Binds notes from a cursor whose column 1 is the note text, column 2 a timestamp shown through
 * DateUtilStatic.getDateTime, and column 3 a profile name. newView inflates row_list_note and
 * bindView fills it. The profile line shows only when ProfileUtil.getShowProfiles returned true
 * for the profile id given to the constructor, a choice made once per adapter.
 */
package com.rentadex.android.medhelper.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.profile.ProfileUtil;

public class NoteAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    private Long singleprofileid;
    private boolean showProfiles;

    public NoteAdapter(Context context, Cursor c, Long profileid) {
        super(context, c);
        this.singleprofileid = profileid;
        this.showProfiles = ProfileUtil.getShowProfiles(profileid);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView tv_time = (TextView) view.findViewById(R.id.texttime);
        TextView tv_comment = (TextView) view.findViewById(R.id.textnote);
        TextView tv_profile = (TextView) view.findViewById(R.id.textprofile);

        String comment = cursor.getString(1);
        long timelong = cursor.getLong(2);
        String profile = cursor.getString(3);

        // Both branches set visibility because recycled rows may still carry the other state.
        if (showProfiles){
            tv_profile.setText(profile);
            tv_profile.setVisibility(View.VISIBLE);
        }else{
            tv_profile.setVisibility(View.GONE);
        }
        tv_time.setText(DateUtilStatic.getDateTime(timelong));
        tv_comment.setText(comment);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.row_list_note, parent, false);
    }

}
