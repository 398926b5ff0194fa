/*
 * Binds profile connection rows into row_list_connection. The user name is joined with a label
 * from LT.connectionRights, and both lines are struck through when the connection is suspended.
 */
package com.rentadex.android.medhelper.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.root.R;

/**
 * Lists profile connections from a cursor whose columns are 1 profile name, 2 suspended flag, 3 user
 * name and 4 rights index.
 */
public class ConnectionAdapter extends CursorAdapter {
    private LayoutInflater mInflater;

    public ConnectionAdapter(Context context, Cursor c) {
        // The false argument turns off automatic requery, so the adapter does not reload its
        // cursor by itself when the data changes.
        super(context, c, false);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView tv_profilename = (TextView) view.findViewById(R.id.profilename);
        TextView tv_username = (TextView) view.findViewById(R.id.username);

        String profilename = cursor.getString(1);
        int suspended = cursor.getInt(2);
        // Any non-zero value counts as revoked.
        boolean revoked = suspended == 0 ? false : true;
        String username = cursor.getString(3);
        int rights = cursor.getInt(4);

        tv_profilename.setText(profilename);
        // The rights value is used directly as an array index, so it must lie within
        // LT.connectionRights or binding throws.
        tv_username.setText(username + " - " + LT.connectionRights[rights]);

        // The strike-through bit is OR-ed in or masked out, which keeps the other paint flags.
        // Clearing it matters because a recycled row may still be struck through.
        if (revoked){
            tv_profilename.setPaintFlags(tv_profilename.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tv_username.setPaintFlags(tv_username.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            tv_profilename.setPaintFlags(tv_profilename.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            tv_username.setPaintFlags(tv_username.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.row_list_connection, parent, false);
    }
}
