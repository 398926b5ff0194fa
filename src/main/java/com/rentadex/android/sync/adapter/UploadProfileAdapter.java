/*
 * Lists the local profiles that are not yet syncable so they can be picked for upload, marking
 * those whose canonical name the server already holds. generateCursor joins local user rows with
 * the canonical names in the server result into a four-column in-memory cursor. bindView,
 * isEnabled and getItemViewType read column 1 (name) and column 3 (duplicate flag) by index.
 * Duplicate rows show no check box and are disabled.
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

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.sync.manager.profilelistupload.ProfileListUploadOkResult;

import java.util.ArrayList;
import java.util.List;

public class UploadProfileAdapter extends CursorAdapter {


    private LayoutInflater mInflater;

    private int checkBoxResourceID;


    public UploadProfileAdapter(Context context, Cursor cursor){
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
        boolean isDuplicate = cursor.getInt(3) != 0;

        // A non-duplicate row keeps a trailing newline with nothing after it, so every row spans
        // two lines.
        String commonName = profileName + "\n" + (isDuplicate ? "(Duplicate profile name)" : "");

        if(!isDuplicate) {
            btn.setCheckMarkDrawable(checkBoxResourceID);
        } else {
            btn.setCheckMarkDrawable(null);
        }

        btn.setText(commonName);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group){

        // Reuses the download row layout, which must contain a CheckedTextView with id text1.
        return mInflater.inflate(R.layout.row_cs_download_profile, group, false);
    }



    //Use MatrixCursor to generate List of profiles
    //Like a 2-d array, use newRow() and then add() to fill it up.
    public static Cursor generateCursor(ProfileListUploadOkResult result){



        String[] columns = new String[] {
                BaseColumns._ID,
                "profilename",
                "namecanonical",
                "isduplicate"
        };

        MatrixCursor cursor = new MatrixCursor(columns);


        //get cursor of local profiles
        String query = "select _id, name, namecanonical from user where cssyncable=0";
        // Only rows with cssyncable=0 are offered, meaning profiles not already linked for sync.
        // This cursor is closed once the in-memory cursor has been filled.
        Cursor profileCursor = SDB.get().rawQuery(query,null);


        //extract canonical names from result
        List<String> namecanonicallist = new ArrayList<String>();
        for(ProfileListUploadOkResult.ProfileListUpload up : result.namecanonicallist.values()){
            namecanonicallist.add(up.namecanonical);
        }


        while(profileCursor.moveToNext()) {

            long id = profileCursor.getLong(0);
            String profileName = profileCursor.getString(1);
            String namecanonical = profileCursor.getString(2);

            // List.contains compares by String equality, so a profile counts as a duplicate only
            // on an exact, case-sensitive match with a server canonical name. Each check scans the
            // whole server list.
            boolean isDuplicate = namecanonicallist.contains(namecanonical);

            cursor.newRow().add(id).add(profileName).add(namecanonical).add(isDuplicate ? 1 : 0);

        }

        profileCursor.close();

        return cursor;
    }



    /**
     * Enabled exactly when the isduplicate column (index 3) is 0.
     */
    @Override
    public boolean isEnabled(int position){

        Cursor cursor = getCursor();
        cursor.moveToPosition(position);

        return !(cursor.getInt(3) != 0);
    }

    @Override
    public int getViewTypeCount(){
        return 2;
    }

    /**
     * Returns 0 for duplicate rows and 1 for the rest, one value for each of the two declared view
     * types.
     */
    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return  (cursor.getInt(3) != 0) ? 0:1 ; //duplicate else notduplicate
    }


}
