/*
 * Edits or creates one doctor row, choosing between the two by the action of the intent that
 * started the activity. For an edit, onViewCreated loads the row named by the intent's id and
 * fills the text fields, also taking the row's userid. For an insert the userid comes from the
 * single profile in the intent, which may be null. The Save menu item collects the fields into
 * ContentValues, inserts or updates the doctor table and finishes the activity.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.profile.ProfileUtil;

public class FragEditDoctor extends BaseFrag
{

	/**
	 * Written as the userid column on save; an edit replaces it with the row's stored userid, so
	 * the doctor keeps its profile.
	 */
	private Long singleprofileid;


	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setHasOptionsMenu( true );

		// If profile was supplied, use it, otherwise singleprofileid is null
		singleprofileid = ProfileUtil.getSingleProfile( getActivity( ).getIntent( ) );
	}


	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = inflater.inflate( R.layout.frag_edit_doctor, container, false );

		return v;
	}


	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		// initEdit writes into the views, so it runs here, once they exist.
		if ( getActivity( ).getIntent( ).getAction( ).equals( Intent.ACTION_EDIT ) )
		{
			getActivity( ).setTitle( "Edit Doctor" );
			initEdit( );
		}
		else if ( getActivity( ).getIntent( ).getAction( ).equals( Intent.ACTION_INSERT ) )
		{
			getActivity( ).setTitle( "Add Doctor" );
		}

		initButtons( );
	}


	private void initEdit( )
	{
		//read row of db
		long id = getActivity( ).getIntent( ).getLongExtra( "id", -1 );
		StringBuilder sb = new StringBuilder( );
		sb.append( "select name, phone, email, website, note, userid, specialty, fax, address " );
		sb.append( " from doctor where _id = " + id );
		Cursor cursor = SDB.get( ).rawQuery( sb.toString( ), null );
		// Only the first row is read; _id names a single doctor.
		cursor.moveToFirst( );

		( (EditText)getView( ).findViewById( R.id.name ) ).setText( cursor.getString( 0 ) );
		( (EditText)getView( ).findViewById( R.id.phone ) ).setText( cursor.getString( 1 ) );
		( (EditText)getView( ).findViewById( R.id.email ) ).setText( cursor.getString( 2 ) );
		( (EditText)getView( ).findViewById( R.id.website ) ).setText( cursor.getString( 3 ) );
		( (EditText)getView( ).findViewById( R.id.note ) ).setText( cursor.getString( 4 ) );
		// Column 5 is userid, taken from the row rather than from the intent.
		singleprofileid = cursor.getLong( 5 );
		( (EditText)getView( ).findViewById( R.id.specialty ) ).setText( cursor.getString( 6 ) );
		( (EditText)getView( ).findViewById( R.id.fax ) ).setText( cursor.getString( 7 ) );
		( (EditText)getView( ).findViewById( R.id.address ) ).setText( cursor.getString( 8 ) );

		// Values have been copied into the views, so the cursor is no longer needed.
		cursor.close( );

	}


	public void save( )
	{

		ContentValues values = getValues( );

		//Checks if the fragment is set to insert/edit and inserts row as required
		if ( getActivity( ).getIntent( ).getAction( ).equals( Intent.ACTION_INSERT ) )
		{
			SDB.get( ).insert( "doctor", null, values );
		}
		else if ( getActivity( ).getIntent( ).getAction( ).equals( Intent.ACTION_EDIT ) )
		{
			// Here the fallback id is -99.
			long id = getActivity( ).getIntent( ).getLongExtra( "id", -99 );
			SDB.get( ).update( "doctor", values, "_id = " + id, null );
		}

		getActivity( ).finish( );
	}


	public void cancel( View v )
	{
		getActivity( ).finish( );
	}


	/**
	 * Reads every text field as a string, so empty fields are stored as empty text; the userid
	 * column holds null when no profile was supplied or loaded.
	 */
	public ContentValues getValues( )
	{
		String name = ( (EditText)getView( ).findViewById( R.id.name ) ).getText( ).toString( );
		String phone = ( (EditText)getView( ).findViewById( R.id.phone ) ).getText( ).toString( );
		String email = ( (EditText)getView( ).findViewById( R.id.email ) ).getText( ).toString( );
		String website = ( (EditText)getView( ).findViewById( R.id.website ) ).getText( ).toString( );
		String note = ( (EditText)getView( ).findViewById( R.id.note ) ).getText( ).toString( );
		String specialty = ( (EditText)getView( ).findViewById( R.id.specialty ) ).getText( ).toString( );
		String fax = ( (EditText)getView( ).findViewById( R.id.fax ) ).getText( ).toString( );
		String address = ( (EditText)getView( ).findViewById( R.id.address ) ).getText( ).toString( );

		ContentValues values = new ContentValues( );
		values.put( "name", name );
		values.put( "phone", phone );
		values.put( "email", email );
		values.put( "website", website );
		values.put( "note", note );
		values.put( "userid", singleprofileid );
		values.put( "specialty", specialty );
		values.put( "fax", fax );
		values.put( "address", address );

		return values;
	}


	@Override
	public void onPrepareOptionsMenu( Menu menu )
	{
		//Adds the save action once
		if ( ( menu.findItem( R.id.ACTION_SAVE ) ) == null )
		{
			// onPrepareOptionsMenu can run many times, so the Save item is added only when it is
			// not already there.
			MenuItem save = menu.add( 0, R.id.ACTION_SAVE, 0, "Save" ).setIcon( R.drawable.content_save );
			save.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
		}

		super.onPrepareOptionsMenu( menu );

	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		if ( item.getItemId( ) == R.id.ACTION_SAVE )
		{
			save( );
			return true;
		}

		return super.onOptionsItemSelected( item );
	}


	private void initButtons( )
	{


	}
}
