/*
 * Binds profile rows from a cursor into list rows that show the profile name and the user email,
 * with a connection-rights label after the email when the profile is in remote mode. newView only
 * inflates the row layout and bindView fills it, so a recycled row is refilled from scratch,
 * including its strike-through state.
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

public class ProfileAdapter extends CursorAdapter {

	private LayoutInflater mInflater;

	public ProfileAdapter(Context context, Cursor c) {
		// false turns off automatic requery of the cursor when its content changes.
		super(context, c, false);		
		mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView textProfile= (TextView)view.findViewById(R.id.profilename ); 
		TextView textEmail= (TextView)view.findViewById(R.id.username ); 
		// Columns are read by position: 1 name, 2 suspended flag, 3 email, 4 remote-mode flag, 5
		// rights index into LT.connectionRights, so the query feeding this adapter must keep that
		// order.
		String profileName = cursor.getString(1); 
		boolean isSuspended = (cursor.getInt(2) == 0 ? false : true);		
		String emailUser = cursor.getString(3);
		boolean isInRemoteMode = (cursor.getInt(4) == 0 ? false : true);
		int connectionrights = cursor.getInt(5);
		textProfile.setText(profileName);
		if (isInRemoteMode){
			textEmail.setText(emailUser + " - " + LT.connectionRights[connectionrights]);			
		} else {
			textEmail.setText(emailUser);			
		}
		if (isSuspended){
			textProfile.setPaintFlags(textProfile.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			textEmail.setPaintFlags(textEmail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// The flag is also cleared, because a row reused from a suspended profile would
			// otherwise keep its strike-through.
			textProfile.setPaintFlags(textProfile.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			textEmail.setPaintFlags(textEmail.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {		
		View rowView = mInflater.inflate( R.layout.row_list_profile, parent, false );
		return rowView;
	}
}
