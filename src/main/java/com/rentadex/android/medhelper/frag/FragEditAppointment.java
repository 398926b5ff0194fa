/*
 * Edits or creates one appointment row, choosing between the two by the action of the intent that
 * started the activity. On first view creation a background task loads the Appointment model and
 * the profile, doctor and pharmacy cursors. onStart, unless a refresh is still pending, runs a
 * second task whose post-execute step binds the spinners, restores their selections from the model
 * and attaches the selection listeners. Spinner choices are copied back into mAppointment on
 * pause, and a profile change reloads the doctor and pharmacy cursors. Saving reads every field
 * into ContentValues, writes the appointment table, starts SetAppointment and finishes the
 * activity.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.adapter.SpinnerAdapterUtil;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.db.SearchCursor;
import com.rentadex.android.medhelper.dialog.FragDateTimePickerStatic;
import com.rentadex.android.medhelper.listener.OnFragDateTimeSetStaticListener;
import com.rentadex.android.medhelper.model.Appointment;
import com.rentadex.android.medhelper.reminder.SetAppointment;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.profile.ProfileUtil;

public class FragEditAppointment extends BusyTaskFragment
	implements OnFragDateTimeSetStaticListener
{

	/**
	 * Set in onCreate, but the other methods read the action from the intent again rather than
	 * from this field.
	 */
	String mAction;

	/**
	 * Working model: initFragment creates it, the listeners and the date picker change it, and
	 * saveState copies spinner choices into it so they survive a rebuilt view.
	 */
	Appointment mAppointment;

	/**
	 * Owned by the fragment and closed in onDestroy; setProfile closes and replaces this cursor
	 * and the doctor cursor.
	 */
	Cursor mPharmacyAdapterCursor;

	Cursor mProfileAdapterCursor;

	Cursor mDoctorAdapterCursor;

	/**
	 * Counts type-spinner callbacks since the last refresh; the first one comes from the
	 * programmatic selection, so only counts above 1 are treated as user changes.
	 */
	int mInitializerTypeCount = 0;

	int mInitializerProfileCount = 0;

	/**
	 * Copied from the load task, which sets it only for inserts, so the profile row stays hidden
	 * when editing.
	 */
	private boolean mShowprofiles;

	/**
	 * Profile id from the intent, or null; when non-null readValues uses it instead of the profile
	 * spinner.
	 */
	private Long mSingleprofileid;

	/**
	 * Keeps initFragment to one run per fragment instance, so a recreated view reuses the model
	 * and cursors already loaded.
	 */
	private boolean mFirstRun = true;

	/**
	 * True from onStart until the refresh task finishes; stops a second refresh being queued and
	 * stops onPause saving spinner state before it is bound.
	 */
	private boolean mRefreshing = false;


	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setHasOptionsMenu( true );

		mSingleprofileid = ProfileUtil.getSingleProfile( getActivity( ).getIntent( ) );

		mAction = getActivity( ).getIntent( ).getAction( );

	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = inflater.inflate( R.layout.frag_edit_appointment, container, false );
		return v;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		// Only attaches the time button listener, so it is needed on every new view, unlike the
		// one-time load below.
		initButtons( );

		if ( mFirstRun )
		{
			initFragment( );
			mFirstRun = false;
		}

		if ( getActivity( ).getIntent( ).getAction( ).equals( Intent.ACTION_EDIT ) )
		{
			getActivity( ).setTitle( "Edit Appointment" );
		}
		else if ( getActivity( ).getIntent( ).getAction( ).equals( Intent.ACTION_INSERT ) )
		{
			getActivity( ).setTitle( "Add Appointment" );
		}

	}

	//run on first start
	private void initFragment( )
	{
		// The task's fields are initialised on the calling thread when it is created; results
		// reach the fragment fields only in onPostExecute, and only on success.
		new BusyAsyncTask<Boolean>( this, BUSY.MODAL_TITLE, true )
		{
			String action = getActivity( ).getIntent( ).getAction( );

			Appointment appointment = null;

			Long profileid = mSingleprofileid;

			// -99 is the fallback when the intent carries no id.
			long id = getActivity( ).getIntent( ).getLongExtra( "id", -99 );

			Cursor pharmacyAdapterCursor;

			Cursor profileAdapterCursor;

			Cursor doctorAdapterCursor;

			boolean showprofiles = false;


			@Override
			protected Boolean doInBackground( )
			{
				try
				{
					profileAdapterCursor = SpinnerAdapterUtil.getProfileAdapterCursor( false, profileid );

					if ( action.equals( Intent.ACTION_EDIT ) )
					{
						appointment = new Appointment( id );
					}
					else
					{
						//insert
						appointment = new Appointment( );
						showprofiles = ProfileUtil.getShowProfiles( profileid );
						// A new appointment defaults to the profile in the first row of the
						// profile cursor, column 0.
						profileAdapterCursor.moveToFirst( );
						appointment.userid = profileAdapterCursor.getLong( 0 );
					}

					// Doctor and pharmacy lists depend on appointment.userid, so they are queried
					// only after it is known.
					doctorAdapterCursor = SpinnerAdapterUtil.getDoctorAdapterCursor( appointment.userid, true );

					pharmacyAdapterCursor = SpinnerAdapterUtil.getPharmacyAdapterCursor( appointment.userid, true );

					return true;
				}
				catch ( Exception e )
				{
					// Any failure is reported and returns false, which makes onPostExecute show a
					// toast and finish the activity.
					Report.error( e );
					return false;
				}
			}


			@Override
			protected void onPostExecute( Boolean result )
			{
				if ( result )
				{
					mAppointment = appointment;
					mProfileAdapterCursor = profileAdapterCursor;
					mShowprofiles = showprofiles;
					mDoctorAdapterCursor = doctorAdapterCursor;
					mPharmacyAdapterCursor = pharmacyAdapterCursor;

					// initEdit fills the text fields from the loaded model; initInsert only sets
					// defaults for time, type and foreignid.
					if ( action.equals( Intent.ACTION_EDIT ) )
					{
						initEdit( );
					}
					else
					{
						initInsert( );
					}

				}
				else
				{
					Toast.makeText( getActivity( ), "DB Error", Toast.LENGTH_SHORT ).show( );
					getActivity( ).finish( );
				}
			}
		}.execute( );
	}


	/**
	 * The background step does no work; all binding happens in onPostExecute, and it reads
	 * mAppointment and the cursors loaded by initFragment.
	 */
	private void refreshFragment( )
	{
		//Sets the state of the fragment resuming

		new BusyAsyncTask<Boolean>( this, BUSY.MODAL_TITLE, true )
		{
			@Override
			protected Boolean doInBackground( )
			{

				return true;
			}


			@Override
			protected void onPostExecute( Boolean result )
			{

				// Counters are reset just before the listeners are attached, so the callback from
				// the initial selection counts as 1 and is ignored.
				mInitializerTypeCount = 0;
				mInitializerProfileCount = 0;

				// Adapters must be set before selections, and initCustomSpinner comes last because
				// it reads the type spinner's selected id.
				setVisibility( );
				initSpinnerData( );
				initSpinnerState( );
				initButtonState( );

				setProfileSpinnerListener( );
				setTypeSpinnerListener( );
				initCustomSpinner( );

				// From here onPause may save spinner state again.
				mRefreshing = false;

			}
		}.execute( );
	}


	private void initSpinnerData( )
	{
		Spinner s;
		s = (Spinner)getView( ).findViewById( R.id.profile );
		s.setAdapter( SpinnerAdapterUtil.getProfileAdapter( mProfileAdapterCursor, getActivity( ) ) );

		s = (Spinner)getView( ).findViewById( R.id.appointmenttype );
		s.setAdapter( LT.getAppointmentTypeAdapter( getActivity( ) ) );
	}


	private void initSpinnerState( )
	{
		Spinner s;

		s = (Spinner)getView( ).findViewById( R.id.profile );
		// Finds the profile row whose id equals the model's userid.
		s.setSelection( SearchCursor.getPosition( mProfileAdapterCursor, mAppointment.userid ) );

		s = (Spinner)getView( ).findViewById( R.id.appointmenttype );
		// The type value is used directly as the spinner position, so the type adapter's order
		// must match the type constants.
		s.setSelection( mAppointment.type );
	}


	private void initButtonState( )
	{
		String time = DateUtilStatic.getDateTime( mAppointment.time );
		Button button = (Button)getView( ).findViewById( R.id.appointmenttime );
		button.setText( time );
	}


	/**
	 * Reloads the doctor and pharmacy lists for the userid the profile listener has just stored in
	 * the model.
	 */
	private void setProfile( )
	{

		new BusyAsyncTask<Boolean>( this, BUSY.MODAL_TITLE, true )
		{
			long userid = mAppointment.userid;

			Cursor pharmacyAdapterCursor;

			Cursor doctorAdapterCursor;


			@Override
			protected Boolean doInBackground( )
			{
				try
				{
					doctorAdapterCursor = SpinnerAdapterUtil.getDoctorAdapterCursor( userid, true );

					pharmacyAdapterCursor = SpinnerAdapterUtil.getPharmacyAdapterCursor( userid, true );

					return true;
				}
				catch ( Exception e )
				{
					Report.error( e );
					return false;
				}
			}


			@Override
			protected void onPostExecute( Boolean result )
			{
				if ( result )
				{
					// The old cursors are closed before they are replaced, and the custom spinner
					// is then rebound to the new ones.
					mDoctorAdapterCursor.close( );
					mPharmacyAdapterCursor.close( );
					mDoctorAdapterCursor = doctorAdapterCursor;
					mPharmacyAdapterCursor = pharmacyAdapterCursor;
					initCustomSpinner( );

				}
				else
				{
					Toast.makeText( getActivity( ), "DB Error", Toast.LENGTH_SHORT ).show( );
					getActivity( ).finish( );
				}
			}
		}.execute( );
	}


	@Override
	public void onStart( )
	{
		super.onStart( );

		// Counters are reset and a refresh queued only when none is pending; the flag clears in
		// the refresh's onPostExecute.
		if ( !mRefreshing )
		{
			mInitializerTypeCount = 0;
			mInitializerProfileCount = 0;

			mRefreshing = true;
			refreshFragment( );
		}
	}


	@Override
	public void onPause( )
	{
		super.onPause( );

		// Skipped during a refresh, when the spinners may not yet hold the model's values.
		if ( !mRefreshing )
		{
			saveState( );
		}
	}


	@Override
	public void onDestroy( )
	{
		super.onDestroy( );

		// The cursors outlive a recreated view, so they are closed only here.
		if ( mProfileAdapterCursor != null ) mProfileAdapterCursor.close( );
		if ( mDoctorAdapterCursor != null ) mDoctorAdapterCursor.close( );
		if ( mPharmacyAdapterCursor != null ) mPharmacyAdapterCursor.close( );
	}


	//Keeps the spinner selections in the appointment model
	private void saveState( )
	{
		Spinner s;
		long foreignid = 0;
		long type = 0;

		s = (Spinner)getView( ).findViewById( R.id.appointmenttype );
		type = s.getSelectedItemId( );

		// For Other the foreign id stays 0, whatever the hidden custom spinner holds.
		if ( type != LT.APPOINTMENTTYPE_OTHER ) //Checks if either the Doctor or Pharmacy types is selected
		{
			s = (Spinner)getView( ).findViewById( R.id.custom );
			foreignid = s.getSelectedItemId( );
		}

		// The type spinner's item id is the type value, so it is narrowed back to int for the
		// model.
		mAppointment.type = (int)type;
		mAppointment.foreignid = foreignid;

	}


	private void initButtons( )
	{
		View v = getView( );

		//Button Appointment Time
		v.findViewById( R.id.appointmenttime ).setOnClickListener( new View.OnClickListener( )
			{
				@Override
				public void onClick( View v )
				{
					clickAppointmentTime( v );
				}
			} );

	}


	private void setProfileSpinnerListener( )
	{
		Spinner s;

		s = (Spinner)getView( ).findViewById( R.id.profile );

		s.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener( )
			{
				@Override
				public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
				{
					// The first callback after attaching comes from the initial selection, not
					// from the user.
					mInitializerProfileCount++;

					//if == 1 then occurred on initialization
					if ( mInitializerProfileCount > 1 )
					{
						//if changed, reset custom appointment type, and update doctor and pharmacy Spinner
						mAppointment.userid = id;
						// A doctor or pharmacy chosen for the old profile does not belong to the
						// new one, so the link is cleared before the lists reload.
						mAppointment.foreignid = 0;
						setProfile( );
					}

				}


				@Override
				public void onNothingSelected( AdapterView<?> parent )
				{

				}
			} );

	}


	private void setVisibility( )
	{
		ViewGroup viewgroup;

		viewgroup = (ViewGroup)getView( ).findViewById( R.id.wrap_profile );
		if ( mShowprofiles )
		{
			viewgroup.setVisibility( View.VISIBLE );
		}
		else
		{
			viewgroup.setVisibility( View.GONE );
		}

	}


	private void setTypeSpinnerListener( )
	{
		Spinner s;

		s = (Spinner)getView( ).findViewById( R.id.appointmenttype );

		s.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener( )
			{
				@Override
				public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
				{
					mInitializerTypeCount++;

					//if == 1 then occurred on initialization
					if ( mInitializerTypeCount > 1 )
					{
						//if changed, reset custom appointment type
						mAppointment.foreignid = 0;
						// Rebinds the custom spinner; with foreignid cleared, it looks up id 0
						// instead of the old choice.
						initCustomSpinner( );
					}
				}


				@Override
				public void onNothingSelected( AdapterView<?> parent )
				{

				}
			} );
	}


	/**
	 * Picks the custom spinner's contents from the type spinner's selected id; for example,
	 * Pharmacy sets the label, binds the pharmacy cursor, shows the row and selects the entry
	 * whose id equals foreignid. Other only hides the row; the spinner keeps its last adapter, but
	 * saveState and readValues ignore it for that type.
	 */
	public void initCustomSpinner( )
	{
		Spinner typeS;
		Spinner customS;
		long type;

		typeS = (Spinner)getView( ).findViewById( R.id.appointmenttype );
		type = typeS.getSelectedItemId( );

		ViewGroup viewgroup = (ViewGroup)getView( ).findViewById( R.id.wrap_custom );
		TextView customLabel = (TextView)getView( ).findViewById( R.id.custom_label );
		customS = (Spinner)getView( ).findViewById( R.id.custom );

		switch ( (int)type )
		{
			case LT.APPOINTMENTTYPE_DOCTOR: //Doctor
				customLabel.setText( "Doctor" );
				customS.setAdapter( SpinnerAdapterUtil.getDoctorAdapter( mDoctorAdapterCursor, getActivity( ) ) );

				viewgroup.setVisibility( View.VISIBLE );

				customS.setSelection( SearchCursor.getPosition( ( (SimpleCursorAdapter)customS.getAdapter( ) ).getCursor( ),
					mAppointment.foreignid ) );

				break;
			case LT.APPOINTMENTTYPE_PHARMACY: //Pharmacy
				customLabel.setText( "Pharmacy" );
				customS.setAdapter( SpinnerAdapterUtil.getPharmacyAdapter( mPharmacyAdapterCursor, getActivity( ) ) );

				viewgroup.setVisibility( View.VISIBLE );

				customS.setSelection( SearchCursor.getPosition( ( (SimpleCursorAdapter)customS.getAdapter( ) ).getCursor( ),
					mAppointment.foreignid ) );

				break;
			case LT.APPOINTMENTTYPE_OTHER: //Other
				customLabel.setText( "Other" );
				viewgroup.setVisibility( View.GONE );

				break;
		}

	}


	private void initInsert( )
	{
		//set default appointment to current date and time

		Clock clock = new Clock( );
		// Time, type and foreignid go into the model only; refreshFragment later shows them in the
		// button and spinners.
		mAppointment.time = clock.nowstatic;
		mAppointment.type = LT.APPOINTMENTTYPE_DOCTOR;
		mAppointment.foreignid = 0;

	}


	/**
	 * Fills only the text fields; the time button and the spinners are set later from the model by
	 * refreshFragment.
	 */
	private void initEdit( )
	{

		( (EditText)getView( ).findViewById( R.id.label ) ).setText( mAppointment.label );

		//set offset
		( (EditText)getView( ).findViewById( R.id.offset ) ).setText( String.valueOf( mAppointment.earlyminutes ) );

		( (EditText)getView( ).findViewById( R.id.note ) ).setText( mAppointment.note );

	}


	/**
	 * The picker starts at the model's time and has this fragment as its target, which implements
	 * the listener for onFragDateTimeSetStatic.
	 */
	public void clickAppointmentTime( View v )
	{
		Bundle b = new Bundle( );
		b.putString( "title", "Set Appointment Time" );
		b.putLong( "time", mAppointment.time );

		FragDateTimePickerStatic fdtps = FragDateTimePickerStatic.newInstance( b );
		fdtps.setTargetFragment( this, 0 );
		fdtps.show( getFragmentManager( ), "changetime" );
	}


	public void save( )
	{

		ContentValues values = readValues( );

		//Checks if the fragment is set to insert/edit and inserts row as required
		if ( getActivity( ).getIntent( ).getAction( ).equals( Intent.ACTION_INSERT ) )
		{
			SDB.get( ).insert( "appointment", null, values );
		}
		else if ( getActivity( ).getIntent( ).getAction( ).equals( Intent.ACTION_EDIT ) )
		{
			// Unlike the load task, the fallback id here is 0.
			long id = getActivity( ).getIntent( ).getLongExtra( "id", 0 );
			SDB.get( ).update( "appointment", values, "_id = " + id, null );
		}

		//update alarms
		SetAppointment.start( );

		// Alarms are restarted only after the row is written, so they see the new values.
		getActivity( ).finish( );
	}


	public void cancel( View v )
	{
		getActivity( ).finish( );
	}


	/**
	 * Builds the row from the current widgets; time comes from the model, because the picker
	 * result is kept only there.
	 */
	private ContentValues readValues( )
	{
		ContentValues values = new ContentValues( );
		Spinner s;
		long ftype;
		long foreignid = 0;
		long userid;

		//For Doctor or Pharmacy appointment types the foreignid is read from the custom spinner, otherwise it is 0

		s = (Spinner)getView( ).findViewById( R.id.appointmenttype );
		ftype = s.getSelectedItemId( );

		if ( ftype != LT.APPOINTMENTTYPE_OTHER ) //Checks if either the Doctor or Pharmacy types is selected
		{
			s = (Spinner)getView( ).findViewById( R.id.custom );
			foreignid = s.getSelectedItemId( );
		}

		String label = ( (EditText)getView( ).findViewById( R.id.label ) ).getText( ).toString( );

		//Gets userid from spinner if the id from supplied through intent is null
		if ( mSingleprofileid == null )
		{
			s = (Spinner)getView( ).findViewById( R.id.profile );
			userid = s.getSelectedItemId( );
		}
		else
		{
			userid = mSingleprofileid;
		}

		long time = mAppointment.time;

		//validate earlyminutes
		String offset = ( (EditText)getView( ).findViewById( R.id.offset ) ).getText( ).toString( );
		int offsetI;
		try
		{
			offsetI = Integer.parseInt( offset );
		}
		catch ( NumberFormatException e )
		{
			offsetI = 0;
		}
		// Empty or non-numeric text gives 0, and negative values are raised to 0; for example "-5"
		// is stored as 0.
		if ( offsetI < 0 )
		{
			offsetI = 0;
		}

		String note = ( (EditText)getView( ).findViewById( R.id.note ) ).getText( ).toString( );

		values.put( "type", ftype );
		values.put( "foreignid", foreignid );
		values.put( "label", label );
		values.put( "time", time );
		values.put( "earlyminutes", offsetI );
		values.put( "note", note );
		// Reminder time is that many minutes earlier, in milliseconds; for 15 minutes, offsettime
		// = time - 15 * 60 * 1000 = time - 900000. The 60L keeps the product in long arithmetic.
		long offsettime = time - ( offsetI * 60L * 1000 );
		values.put( "offsettime", offsettime );
		values.put( "userid", userid );

		return values;
	}


	@Override
	public void onFragDateTimeSetStatic( long time, Bundle args )
	{

		Button button = (Button)getView( ).findViewById( R.id.appointmenttime );
		button.setText( DateUtilStatic.getDateTime( time ) );

		// The chosen time is kept only in the model until save writes it.
		mAppointment.time = time;
	}


	//Menu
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
}
