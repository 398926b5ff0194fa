/*
 * Shows the profiles that can be downloaded as a checkable list, built from a server profile-list
 * result. generateCursor flattens the published and then the subscribed profile maps into an
 * in-memory cursor with seven columns in a fixed order. bindView, isEnabled and getItemViewType
 * then read those columns by index, so the column order in generateCursor must stay in step with
 * those indexes (1 name, 2 username, 5 syncable flag, 6 error code). Rows whose syncable flag is 0
 * show no check box and are disabled.
 */
package com.rentadex.android.sync.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.sync.client.ErrorCode;
import com.rentadex.android.sync.manager.profilelistdownload.ProfileListDownloadOkResult;

import java.util.Map;

public class DownloadProfileAdapter extends CursorAdapter {

    private LayoutInflater mInflater;

    private int checkBoxResourceID;


    /**
     * Passing false turns off auto-requery. The theme's multiple-choice indicator is resolved once
     * to a drawable resource ID, and bindView reuses it as the check mark on every syncable row.
     */
    public DownloadProfileAdapter(Context context, Cursor cursor){
        super(context,cursor,false);

        mInflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);

        checkBoxResourceID = typedValue.resourceId;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor){

        CheckedTextView btn = (CheckedTextView)view.findViewById(android.R.id.text1);

        String profileName = cursor.getString(1);
        String username = cursor.getString(2);
        boolean isSyncable = cursor.getInt(5) != 0;


        //get error text if any
        String error = "";
        // Only three error codes add a suffix: ACCESS_EXPIRED and LOGIN_EXPIRED both become " -
        // Unavailable", and LIMIT_CONNECTION becomes " - Connection Limit". Any other code,
        // including 0, leaves the text without a suffix.
        switch(cursor.getInt(6)){
            case ErrorCode.ACCESS_EXPIRED:
                error = " - Unavailable";
                break;
            case ErrorCode.LIMIT_CONNECTION:
                error = " - Connection Limit";
                break;
            case ErrorCode.LOGIN_EXPIRED:
                error = " - Unavailable";
                break;
        }

        // The text takes two lines, for example profile "Ann B Lee", user "ann" and code -801 give
        // "Ann B Lee\nann - Connection Limit".
        String commonName = profileName + "\n" + username + error;

        if(isSyncable) {
            // The check box drawable is set or cleared on every bind because recycled rows may
            // arrive with the other state.
            btn.setCheckMarkDrawable(checkBoxResourceID);
        } else {
            btn.setCheckMarkDrawable(null);
        }

        btn.setText(commonName);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group){

        return mInflater.inflate(R.layout.row_cs_download_profile, group, false);
    }



    //Use MatrixCursor to generate List of profiles
    //Like a 2-d array, use newRow() and then add() to fill it up.
    public static Cursor generateCursor(ProfileListDownloadOkResult result){

        String[] columns = new String[] {
                BaseColumns._ID,
                "profilename",
                "username",
                "uuid",
                "ispublisher",
                "issyncable",
                "errorcode"
        };

        MatrixCursor cursor = new MatrixCursor(columns);


        //published profiles
        if(result.profilelistpublished != null){
            // Each map key becomes the row's _id. A key that is present in both the published and
            // the subscribed maps yields two rows with the same _id.
            for (Map.Entry<Integer, ProfileListDownloadOkResult.ProfileList> entry : result.profilelistpublished.entrySet())
            {
                ProfileListDownloadOkResult.ProfileList profileArgs = entry.getValue();
                int id = entry.getKey();

                // Middle initial and last name are each added with a leading space only when they
                // are non-empty, so "Ann", "" and "Lee" give "Ann Lee". Both fields must be
                // non-null because length() is called on them.
                String profileName = profileArgs.firstname +
                        (profileArgs.middleinitial.length() > 0 ? " " +profileArgs.middleinitial : "") +
                        (profileArgs.lastname.length() > 0 ? " " +profileArgs.lastname : "")
                        ;

                cursor.newRow()
                        .add(id)
                        .add(profileName)
                        .add(profileArgs.username)
                        .add(profileArgs.uuid)
                        .add(profileArgs.ispublisher ? 1 : 0)
                        .add(profileArgs.issyncable ? 1 : 0)
                        .add(profileArgs.errorcode)
                ;

            }
        }

        //subscribed profiles
        if(result.profilelistsubscribed != null){
            for (Map.Entry<Integer, ProfileListDownloadOkResult.ProfileList> entry : result.profilelistsubscribed.entrySet())
            {
                ProfileListDownloadOkResult.ProfileList profileArgs = entry.getValue();
                int id = entry.getKey();

                String profileName = profileArgs.firstname +
                        (profileArgs.middleinitial.length() > 0 ? " " +profileArgs.middleinitial : "") +
                        (profileArgs.lastname.length() > 0 ? " " +profileArgs.lastname : "")
                        ;

                cursor.newRow()
                        .add(id)
                        .add(profileName)
                        .add(profileArgs.username)
                        .add(profileArgs.uuid)
                        .add(profileArgs.ispublisher ? 1 : 0)
                        .add(profileArgs.issyncable ? 1 : 0)
                        .add(profileArgs.errorcode)
                ;

            }
        }

        return cursor;
    }



    /**
     * A row is enabled only when its issyncable column (index 5) is non-zero. The method moves the
     * adapter's shared cursor to the requested position before reading it.
     */
    @Override
    public boolean isEnabled(int position){

        Cursor cursor = getCursor();
        cursor.moveToPosition(position);

        return (cursor.getInt(5) != 0);
    }

    @Override
    public int getViewTypeCount(){
        return 2;
    }

    /**
     * Returns 0 for syncable rows and 1 for the rest, matching the two view types declared above.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return (cursor.getInt(5) != 0) ? 0:1 ; //syncable else not syncable
    }


}
