/*
 * Lists appointments filtered by period (future, today, tomorrow, past or one chosen day) and
 * optionally by one profile, and opens the view, edit and calendar screens. onCreate reads the
 * profile and an optional "datestatic" day, and fixes the today and tomorrow bounds. onStart drops
 * the old list, clears the appointment notification and rebuilds the filter spinner; its selection
 * callback stores the index in mFilter and calls initList. initList builds SQL on the UI thread
 * through filterQuery, which also sets the action bar subtitle, runs it in the background and
 * installs a fresh AppointmentAdapter. Filter, calendar and add are reached from on-screen buttons
 * or, when the layout lacks the filter button, from action bar items.
 */
package com.rentadex.android.medhelper.frag;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.act2.EditAppointment;
import com.rentadex.android.medhelper.act2.ShowCalendarAppointment;
import com.rentadex.android.medhelper.act2.ViewAppointment;
import com.rentadex.android.medhelper.adapter.AppointmentAdapter;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.reminder.NOTIF;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.profile.ProfileUtil;

public class FragListAppointment extends BusyTaskFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Null means all non-suspended profiles are listed; otherwise only this profile's appointments
	 * are listed.
	 */
	private Long mSingleprofileid;
	/**
	 * The day used by the custom filter and the fallback start day passed to the calendar screen.
	 */
	private long mCalendarday;
	/**
	 * This bound and the three below are computed once in onCreate and are not updated afterwards.
	 */
	private long mStarttoday;
	private long mEndtoday;
	private long mStarttomorrow;
	private long mEndtomorrow;
	/**
	 * Spinner position, compared against the LT filter constants, so spinner order must match
	 * those constants.
	 */
	private int mFilter;
	int mBusyStyle = BUSY.NONMODAL_CONTENT;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mSingleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
		initFilter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_list_appointment, container, false);
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initButtons();
	}
	
	public void initButtons(){
		((ListView)getView().findViewById(android.R.id.list)).setOnItemClickListener(this);

		// Some layouts lack these buttons; the null checks skip them, and onPrepareOptionsMenu
		// then adds action bar items instead.
		View buttonView = getView().findViewById(R.id.image_button_filter);
		if(buttonView!=null){
			buttonView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					clickFilter();
	
				}});
			buttonView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					// A long press shows the button's content description as a toast, but only
					// when it is non-empty.
					if(v.getContentDescription().length() > 0){
						Toast.makeText(v.getContext(), v.getContentDescription(), Toast.LENGTH_SHORT).show();
					}
					return true;
				}});
		}

		
		buttonView = getView().findViewById(R.id.image_button_go_to_today);
		if(buttonView!=null){
			buttonView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					clickCalendar();
				}});
			buttonView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					if(v.getContentDescription().length() > 0){
						Toast.makeText(v.getContext(), v.getContentDescription(), Toast.LENGTH_SHORT).show();
					}
					return true;
				}});
		}
		
		buttonView = getView().findViewById(R.id.image_button_add);
		if(buttonView!=null){
			buttonView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					clickActionAdd();
				}});
			buttonView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					if(v.getContentDescription().length() > 0){
						Toast.makeText(v.getContext(), v.getContentDescription(), Toast.LENGTH_SHORT).show();
					}
					return true;
				}});
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The old adapter's cursor is dropped and the list cleared, so each start reloads fresh
		// rows, for example after returning from the edit screen.
		AppointmentAdapter old = (AppointmentAdapter)((ListView)getView().findViewById(android.R.id.list)).getAdapter();
		if(old!=null)old.changeCursor(null);
		((ListView)getView().findViewById(android.R.id.list)).setAdapter(null);
		((NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIF.appointment);
		initSpinner();
	}
	
	public void initSpinner(){
		Spinner s = (Spinner)getView().findViewById(R.id.spinner_filter);
		s.setAdapter(LT.getAppointmentFilterAdapter(getActivity()));
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				mFilter = position;
				initList();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}});
		// The list is loaded by the spinner's selection callback, which sets mFilter and calls
		// initList, not by onStart itself.
		s.setSelection(mFilter);
	}
	
	private void initFilter(){
		Clock c = new Clock();
		// A day supplied by the caller forces the custom filter on that day; otherwise the future
		// filter starts from now.
		if(getActivity().getIntent().hasExtra("datestatic")){
			mCalendarday = getActivity().getIntent().getExtras().getLong("datestatic");
			mFilter = LT.APPOINTMENT_FILTER_CUSTOM;
		} else {
			mCalendarday = c.nowstatic;
			mFilter = LT.APPOINTMENT_FILTER_FUTURE;
		}
		mStarttoday = CalendarUtilStatic.startOfDayInMillis(c.nowstatic);
		mEndtoday = CalendarUtilStatic.endOfDayInMillis(c.nowstatic);
		// Tomorrow is today's bounds shifted by one day. With today spanning 00:00 to the end of
		// day, tomorrow spans the same hours of the next date.
		mStarttomorrow= CalendarUtilStatic.addDays(mStarttoday, 1);
		mEndtomorrow = CalendarUtilStatic.addDays(mEndtoday, 1);
	}
	
	private void setLabel(){
		String s = "";
		switch(mFilter){
		case LT.APPOINTMENT_FILTER_FUTURE:
			s += "" + "Future";
		break;
		case LT.APPOINTMENT_FILTER_TODAY:
			s += "" + "Today";
		break;
		case LT.APPOINTMENT_FILTER_TOMORROW:
			s += "" + "Tomorrow";
		break;
		case LT.APPOINTMENT_FILTER_PAST:
			s += "" + "Past";
		break;
		case LT.APPOINTMENT_FILTER_CUSTOM:
			// The custom filter's subtitle is the chosen date rather than a fixed word.
			s += "" + DateUtilStatic.getMedDate(mCalendarday);
		break;
		}
		((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(s);
	}
	
	private String filterQuery(){
		setLabel();
		String where = "";
		String sort = "";
		// Both ids are numbers concatenated into the SQL. A single profile restricts rows to that
		// user; otherwise rows of suspended users are dropped.
		String user = mSingleprofileid != null ? " and appointment.userid = " + mSingleprofileid : " and user.suspended=0 ";
		switch(mFilter){
		case LT.APPOINTMENT_FILTER_FUTURE:
			where = "time >=" + mStarttoday;
			sort = "time";
		break;
		case LT.APPOINTMENT_FILTER_TODAY:
			where = "time >=" + mStarttoday + " and time <=" + mEndtoday;
			sort = "time";
		break;
		case LT.APPOINTMENT_FILTER_TOMORROW:
			where = "time >=" + mStarttomorrow + " and time <=" + mEndtomorrow;
			sort = "time";
		break;
		case LT.APPOINTMENT_FILTER_PAST:
			where = "time <" + mStarttoday;
			sort = "time desc";
		break;
		case LT.APPOINTMENT_FILTER_CUSTOM:
			where = "time >=" + CalendarUtilStatic.startOfDayInMillis(mCalendarday) + " and time <=" + CalendarUtilStatic.endOfDayInMillis(mCalendarday);
			sort = "time";
		break;
		}
		// The join supplies user.name for each row, and appointment._id serves as the adapter's
		// row id passed to onItemClick.
		return "select appointment._id,appointment.time,appointment.type,appointment.foreignid,appointment.label,user.name " +
				" from appointment join user on appointment.userid=user._id " +
				" where " + where + user +
				" order by " + sort;
	}
		
	private void initList(){
		new BusyAsyncTask<Boolean>(this,mBusyStyle,true){
			
			String sql;
			Cursor c;
			// The profile id is copied when the task is created and handed to the adapter.
			Long id = mSingleprofileid;
			
			@Override
			protected void onPreExecute(){
				// filterQuery touches the action bar, so it runs in onPreExecute on the UI thread,
				// not in doInBackground.
				sql = filterQuery();
			}
			
			@Override
			protected Boolean doInBackground() {
				try {
					c = SDB.get().rawQuery(sql, null);
					return true;
				} catch (Exception e) {
					Report.error(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if(success){
					AppointmentAdapter old = (AppointmentAdapter)((ListView)getView().findViewById(android.R.id.list)).getAdapter();
					// The previous adapter releases its cursor before the new adapter takes over
					// the list.
					if(old!=null)old.changeCursor(null);
					((ListView)getView().findViewById(android.R.id.list)).setAdapter(new AppointmentAdapter(getActivity(),c,id));
				}else{
					Toast.makeText(getActivity(), "DB Error", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}
			
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(getActivity(),ViewAppointment.class);
		// id is appointment._id of the clicked row.
		intent.putExtra("id", id);
		if(mSingleprofileid!=null)intent.putExtra("singleprofileid", mSingleprofileid);
		startActivity(intent);
	}
	
	public void clickActionAdd(){
		// With no single profile, the editor opens only if ProfileUtil reports a non-suspended
		// profile; otherwise the method returns without doing anything.
		if(mSingleprofileid==null&&!ProfileUtil.profileNonSuspendedExists(true, getActivity())) return;
		Intent intent = new Intent(getActivity(),EditAppointment.class);
		intent.setAction(Intent.ACTION_INSERT);
		if(mSingleprofileid!=null)intent.putExtra("singleprofileid", mSingleprofileid);
		startActivity(intent);
	}

	public void clickFilter(){
		((Spinner)getView().findViewById(R.id.spinner_filter)).performClick();
	}
	
	public void clickCalendar(){
		long d = mCalendarday;
		// The calendar opens on the filtered day: today's start, tomorrow's start, or mCalendarday
		// for the other filters.
		if(mFilter==LT.APPOINTMENT_FILTER_TODAY) d = mStarttoday;
		else if (mFilter==LT.APPOINTMENT_FILTER_TOMORROW)
			d = mStarttomorrow;
		Intent intent = new Intent(getActivity().getApplicationContext(),ShowCalendarAppointment.class);
		intent.putExtra("initCalendarDate", d);
		if(mSingleprofileid!=null)intent.putExtra("singleprofileid", mSingleprofileid);
		startActivity(intent);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Only the filter button is checked; its presence is taken to mean the layout has the
		// on-screen buttons, so no action items are added.
		if(getActivity().findViewById(R.id.image_button_filter) != null) return;

		// All three items are added together, so checking for the filter item alone prevents
		// duplicates across repeated calls.
		if(menu.findItem(R.id.ACTION_FILTER)==null){
			menu.add(Menu.NONE, R.id.ACTION_FILTER, Menu.NONE, "Filter").setIcon(R.drawable.ic_action_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(Menu.NONE, R.id.ACTION_CALENDAR, Menu.NONE, "Calendar").setIcon(R.drawable.collections_go_to_today).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(Menu.NONE, R.id.ACTION_ADD, Menu.NONE, "Add").setIcon(R.drawable.content_new).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onPrepareOptionsMenu(menu);

	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if(i == R.id.ACTION_FILTER){
			clickFilter();
			return true;
		} else if(i==R.id.ACTION_CALENDAR){
			clickCalendar();
			return true;
		} else if(i == R.id.ACTION_ADD){
			clickActionAdd();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
