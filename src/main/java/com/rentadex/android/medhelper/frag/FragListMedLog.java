/*
 * Shows the medicines logged as taken on one day. The day comes from the intent's "datestatic"
 * extra or from Clock, and an optional single-profile id also comes from the intent. On start and
 * on every day change, initList runs a BusyAsyncTask that builds a ScheduleMap with MedLogUtil off
 * the UI thread. If the day still matches, the task sorts the map and sets a MedLogMapAdapter.
 * Previous, next and calendar controls are layout buttons when present, otherwise action-bar menu
 * items, and both routes call the same clickAction methods. Tapping a row opens ViewMySchedule
 * with the "log" action.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rentadex.android.medhelper.act2.ShowCalendarMedLog;
import com.rentadex.android.medhelper.act2.ViewMySchedule;
import com.rentadex.android.medhelper.adapter.MedLogMapAdapter;
import com.rentadex.android.medhelper.list.MedLogUtil;
import com.rentadex.android.medhelper.list.ReminderMap;
import com.rentadex.android.medhelper.list.ScheduleMap;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.profile.ProfileUtil;

/** This fragment is used to display a list of meds recorded as taken for a given day.
 * Typically will also have a calendar button, next and previous day, and take you to ViewMySchedule.*/

public class FragListMedLog extends BusyTaskFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Busy style handed to every BusyAsyncTask this fragment starts.
	 */
	int mBusyStyle = BUSY.NONMODAL_CONTENT;

	// data
	private volatile long mDay;
	/**
	 * Null unless the intent names one profile; when set, it is passed to MedLogUtil, the adapter
	 * and every activity started from here.
	 */
	private Long mSingleprofileid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tell the fw that we have a menu to make
		setHasOptionsMenu(true);
		mSingleprofileid = ProfileUtil.getSingleProfile(getActivity()
				.getIntent());
        // mDay must be set here because onViewCreated reads it for the subtitle before any load
        // runs.
        if (getActivity().getIntent().hasExtra("datestatic")) {
             mDay = getActivity().getIntent().getExtras().getLong("datestatic");
        } else {
            mDay = Clock.newStatic();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_list_medlog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast in setTitle means the host activity must be an AppCompatActivity, or it throws
		// ClassCastException.
		setTitle(mDay);
		initButtons();
		setCalendarButtonDay();
		// set the click listener for the whole list
		((ListView) getView().findViewById(android.R.id.list))
				.setOnItemClickListener(this);
	}

	private void setTitle( long date) {
		// Storing mDay here is what moves the displayed day; updateList, called afterwards,
		// snapshots it into the new task.
		mDay = date;
		((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(DateUtilStatic.getMedDate(mDay));
	}

	public void updateList() {
		setCalendarButtonDay();
		initList();
	}

	@Override
	public void onStart() {
		// Clearing the adapter first blanks the old rows, so returning from another screen never
		// shows stale entries while the reload runs.
		super.onStart();
		((ListView) getView().findViewById(android.R.id.list))
				.setAdapter(null);
		updateList();
	}

	//**** Set up any buttons used by the list ******
	private void initButtons() {
		// previous button
		View prev = getView().findViewById(R.id.image_button_previous_item);
		// Each button is optional in the layout; when it is absent, onPrepareOptionsMenu supplies
		// a menu item instead.
		if (prev != null) {
			prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickActionYesterday();
				}
			});
			prev.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press shows the button's content description as a toast when it has
					// text, and returning true consumes the event.
					if (v.getContentDescription().length() > 0)
						Toast.makeText(v.getContext(),
								v.getContentDescription(), Toast.LENGTH_SHORT)
								.show();
					return true;
				}
			});
		}

		// go to today button */
		View go = getView().findViewById(R.id.image_button_go_to_today);
		if (go != null) {
			go.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickActionCalendar();
				}
			});
			go.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (v.getContentDescription().length() > 0)
						Toast.makeText(v.getContext(),
								v.getContentDescription(), Toast.LENGTH_SHORT)
								.show();
					return true;
				}
			});
		}

		// next button */
		View next = getView().findViewById(R.id.image_button_next_item);
		if (next != null) {
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickActionTomorrow();
				}
			});
			next.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (v.getContentDescription().length() > 0)
						Toast.makeText(v.getContext(),
								v.getContentDescription(), Toast.LENGTH_SHORT)
								.show();
					return true;
				}
			});
		}
	}

	//**** Set up the meds for the list ********
	private void initList() {
		// The profile id and day are captured on the UI thread when the task is created, so the
		// background load uses a fixed day even if mDay later changes.
		new BusyAsyncTask<Boolean>(this, mBusyStyle, true) {

			final Long singleprofileid = mSingleprofileid;
			ScheduleMap sm;
			// compare this to mDay to make sure displayed date is still valid
			final long day = mDay;

			// mDay is volatile, so this background read sees the latest day set on the UI thread.
			// If the user has already moved on, the task returns true without loading, which
			// leaves sm null.
			@Override
			protected Boolean doInBackground() {
				// if a previous date bounced off before finished,
				// quit now
				if (day != mDay)
					return true;
				try {
					sm = MedLogUtil.createList(day, singleprofileid);
					return true;
				} catch (Exception e) {
					Report.error(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Example: next is tapped twice from day D. The D+1 task sees mDay at D+2 and
				// skips loading, its map stays null, and nothing is shown. Only the D+2 task sets
				// an adapter.
				if (result) {
					// if mDay has cycled, don't do anything stupid.
					// A task that skipped its load has no map, even if mDay came back to its day.
					if (day == mDay && sm != null) {
						sm.SortReminderMedicationOrPrescription();
						((ListView) FragListMedLog.this.getView().findViewById(android.R.id.list))
								.setAdapter(new MedLogMapAdapter(getActivity(),
										sm, singleprofileid));
					}
				} else {
					// A load exception was already reported in doInBackground; the user sees this
					// toast and the hosting activity closes.
					Toast.makeText(getActivity(), "DB Error",
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent vms;
		vms = new Intent(getActivity(), ViewMySchedule.class);
		// The "log" action is the only difference from the schedule list's row click.
		vms.setAction("log");
		// Rows are ReminderMap items; their time of day and the current mDay go to ViewMySchedule
		// as extras.
		ReminderMap rm = (ReminderMap) parent.getAdapter().getItem(position);
		vms.putExtra("remindertime", rm.timeofday);
		vms.putExtra("day", mDay);
		if (mSingleprofileid != null) {
			vms.putExtra("singleprofileid", mSingleprofileid);
		}
		startActivity(vms);
	}

	public void clickActionTomorrow() {
		// nextDay and previousDay take and return a day in the same form as mDay.
		setTitle(CalendarUtilStatic.nextDay(mDay));
		updateList();
	}

	public void clickActionYesterday() {
		setTitle(CalendarUtilStatic.previousDay(mDay));
		updateList();
	}

	public void clickActionCalendar() {
		Intent sched;
		sched = new Intent(getActivity()
				.getApplicationContext(), ShowCalendarMedLog.class);
		// The calendar screen opens on the currently shown day.
		sched.putExtra("initCalendarDate", mDay);
		if(mSingleprofileid!=null){
			sched.putExtra("singleprofileid", mSingleprofileid);
		}
		startActivity(sched);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// When the layout has its own buttons, no menu items are added, so the two sets never
		// appear together. The ACTION_LEFT lookup stops repeated menu preparation from adding the
		// three items twice.
		if (getActivity().findViewById(R.id.image_button_previous_item) != null) {
			// the layout has the buttons already
			return;
		}

		// make sure buttons don't already exist
		if (menu.findItem(R.id.ACTION_LEFT) == null) {

			// previous day
			menu.add(0, R.id.ACTION_LEFT, 0, "Previous")
					.setIcon(R.drawable.navigation_previous_item)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// calendar day
			menu.add(0, R.id.ACTION_CALENDAR, 0, "Calendar")
					.setIcon(R.drawable.collections_go_to_today)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// tomorrow
			menu.add(0, R.id.ACTION_RIGHT, 0, "Next")
					.setIcon(R.drawable.navigation_next_item)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		// Menu ids lead to the same actions as the layout buttons; any other id goes to the
		// superclass.
		if (itemId == R.id.ACTION_LEFT) {
			clickActionYesterday();
			return true;
		}
		if (itemId == R.id.ACTION_RIGHT) {
			clickActionTomorrow();
			return true;
		}
		if (itemId == R.id.ACTION_CALENDAR) {
			clickActionCalendar();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setCalendarButtonDay() {
	}

}
