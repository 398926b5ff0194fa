/*
 * Adds or edits one prescription and its reminder schedule for one profile, in a four-tab pager
 * form. The hosting intent's action picks insert or edit, and its "id" extra picks the record. On
 * the first start a background task loads the Prescription and PrescriptionSchedule models. On
 * every start a second task rebuilds the doctor and pharmacy cursor adapters, then pushes the
 * model values into the spinners, the date buttons and the inflated schedule rows. Date buttons
 * keep their raw millisecond value in the view tag. Schedule rows keep an Integer counter tag that
 * the time-picker callback uses to find them again. On pause the widgets are copied back into the
 * models, and Save writes everything in one transaction and closes the activity.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableRow;
import android.widget.Toast;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.act2.EditDoctor;
import com.rentadex.android.medhelper.act2.EditPharmacy;
import com.rentadex.android.medhelper.adapter.SpinnerAdapterUtil;
import com.rentadex.android.medhelper.db.DeleteRoutine;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.db.SearchCursor;
import com.rentadex.android.medhelper.dialog.FragDatePickerStatic;
import com.rentadex.android.medhelper.dialog.FragDateTimePickerStatic;
import com.rentadex.android.medhelper.dialog.FragIntTimePickerStatic;
import com.rentadex.android.medhelper.inventory.InventoryUtil;
import com.rentadex.android.medhelper.listener.OnFragDateSetStaticListener;
import com.rentadex.android.medhelper.listener.OnFragDateTimeSetStaticListener;
import com.rentadex.android.medhelper.listener.OnFragIntTimeSetStaticListener;
import com.rentadex.android.medhelper.model.Prescription;
import com.rentadex.android.medhelper.model.PrescriptionSchedule;
import com.rentadex.android.medhelper.model.TimeSchedule;
import com.rentadex.android.medhelper.reminder.SetReminder;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.medhelper.util.NumberParser;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.medhelper.viewpager.PagerAdapterTab;
import com.rentadex.android.profile.ProfileUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

public class FragEditPrescription
		extends BusyTaskFragment
		implements OnFragDateTimeSetStaticListener,
		           OnFragDateSetStaticListener, OnFragIntTimeSetStaticListener {
	/**
	 * True until the first onStart has started the load task, so a later restart does not reload
	 * the models over the edits held in memory.
	 */
	private boolean mFirstRun = true;
	/**
	 * Set while refreshFragment's task runs. It stops a second refresh from overlapping, and it
	 * makes onPause skip saveState while the widgets may not yet hold the model's values.
	 */
	private boolean mRefreshing = false;
	/**
	 * Filled by initFragment's task and then kept current by saveState. refreshFragment's result
	 * handler reads it to restore every spinner and date button.
	 */
	private Prescription mPrescription;
	/**
	 * Schedule rows as last captured. initScheduleState builds row views from it,
	 * saveScheduleState replaces it from those views, and saveSchedule writes it to the database.
	 */
	private PrescriptionSchedule mPrescriptionSchedule;
	private SimpleCursorAdapter mDoctorAdapter;
	private SimpleCursorAdapter mPharmacyAdapter;
	/**
	 * Next Integer tag for a schedule row. It is reset to 0 in initScheduleState and incremented
	 * for every row added, so rows on screen carry distinct tags that onFragIntTimeSetStatic can
	 * look up.
	 */
	private int mTimeCounter;
	/**
	 * Profile read from the launching intent. The background tasks unbox it into a long, so they
	 * must not be started while it is null.
	 */
	private Long singleprofileid;

	/**
	 * Turns on the options menu so onPrepareOptionsMenu can add Save. It also reads the profile
	 * before onStart decides whether to load anything.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		singleprofileid = ProfileUtil.getSingleProfile(getActivity().getIntent());
		if (singleprofileid == null) {
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_edit_prescription, container, false);
	}

	/**
	 * The pager is built once per view creation, before onStart selects a tab in it and attaches
	 * listeners to widgets on its pages.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initPager();
	}

	@Override
	public void onStart() {
		super.onStart();
		// finish() in onCreate does not stop onStart; without a profile nothing is loaded.
		if (singleprofileid == null) {
			return;
		}
		// Restores the tab last recorded in Globo.tabprescription by the page listener, so the
		// chosen tab survives the fragment being stopped and started again.
		setCurrentTab();
		initButtons();
		initTitle();

		// The models are loaded only once, because onPause keeps them updated from the widgets and
		// a reload would throw those edits away.
		if (mFirstRun) {
			initFragment();
			mFirstRun = false;
		}
		// Runs on every start, so doctors or pharmacies added in the editors opened from this
		// screen show up when the user returns.
		if (!mRefreshing) {
			mRefreshing = true;
			refreshFragment();
		}
	}

	private void setCurrentTab() {
		ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
		viewPager.setCurrentItem(Globo.tabprescription);
	}

	/**
	 * Titles pair with layouts by index. With four pages, an offscreen limit of three keeps every
	 * page in memory, so getView().findViewById can reach widgets on all tabs at once.
	 */
	private void initPager() {

		int[] layouts = {R.layout.tab_edit_prescription_1, R.layout.tab_edit_prescription_2,
		                 R.layout.tab_edit_prescription_3, R.layout.tab_edit_prescription_4};
		String[] titles = {"Info", "Schedule", "Inventory", "Contact"};

		ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
		//viewPager will hold this many offScreen viewpages in memory
		viewPager.setOffscreenPageLimit(3);
		PagerAdapterTab pagerAdapter = new PagerAdapterTab(getFragmentManager(), titles, layouts);
		pagerAdapter.preload(getFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		TabPageIndicator titleIndicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
		titleIndicator.setViewPager(viewPager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Records the selected tab in shared static state, which setCurrentTab reads back
				// on the next onStart.
				Globo.tabprescription = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
			                           int positionOffsetPixels) {
			}
		});
	}

	/**
	 * Action, id and profile are captured on the UI thread when the task is created. Only
	 * doInBackground touches the database. The models are published to the fields only in
	 * onPostExecute.
	 */
	private void initFragment() {
		new BusyAsyncTask<Boolean>(this, BUSY.MODAL_TITLE, true) {
			String action = getActivity().getIntent().getAction();
			Prescription prescription = null;
			PrescriptionSchedule prescriptionschedule = null;
			long profileid = singleprofileid;
			// With no "id" extra this is -99, which matters only in the edit branch.
			long id = getActivity().getIntent().getLongExtra("id", -99L);

			@Override
			protected Boolean doInBackground() {
				try {
					// Any action other than ACTION_EDIT, including ACTION_INSERT, gets empty
					// models that initInsert then fills with defaults.
					if (action.equals(Intent.ACTION_EDIT)) {
						prescription = new Prescription(id);
						prescriptionschedule = new PrescriptionSchedule(id);
					} else {
						prescription = new Prescription();
						prescriptionschedule = new PrescriptionSchedule();
					}
					return true;
				} catch (Exception e) {
					Report.error(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					mPrescription = prescription;
					mPrescriptionSchedule = prescriptionschedule;
					if (action.equals(Intent.ACTION_EDIT)) {
						// Fills only the fields that refreshFragment does not handle. Spinners,
						// dates and schedule rows come from the refresh task.
						initEdit();
					} else {
						initInsert();
					}
				} else {
					Toast.makeText(getActivity(), "DB Error", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}

		}.execute();
	}

	//refreshes stuff from db
	public void refreshFragment() {
		// Cursor queries and adapter construction run off the UI thread, using a context captured
		// when the task is created. onPostExecute then swaps in the new adapters and reapplies all
		// widget state from the two models. Adapters must be set before initSpinnerState, because
		// the doctor and pharmacy selections are found by searching those adapters' cursors.
		new BusyAsyncTask<Boolean>(this, BUSY.MODAL_TITLE, true) {
			SimpleCursorAdapter doctoradapter = null;
			SimpleCursorAdapter pharmacyadapter = null;
			long profileid = singleprofileid;
			long id = getActivity().getIntent().getLongExtra("id", -99L);
			Context taskContext = getActivity();

			@Override
			protected Boolean doInBackground() {
				try {
					Cursor cursordoctor = SpinnerAdapterUtil.getDoctorAdapterCursor(profileid, true);
					doctoradapter = SpinnerAdapterUtil.getDoctorAdapter(cursordoctor, taskContext);
					Cursor cursorpharmacy = SpinnerAdapterUtil.getPharmacyAdapterCursor(profileid,
							true);
					pharmacyadapter = SpinnerAdapterUtil.getPharmacyAdapter(cursorpharmacy,
							taskContext);
					return true;
				} catch (Exception e) {
					Report.error(e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					mDoctorAdapter = doctoradapter;
					mPharmacyAdapter = pharmacyadapter;
					initSpinnerData();
					// The order matters here. Selections need the adapters from the previous step,
					// and the visibility toggles read the spinner and checkbox state that the
					// steps before them set.
					initSpinnerState();
					initButtonState();
					initScheduleState();
					toggleReminderTimes();
					toggleInventory();
					toggleExpiration();
					// Cleared only once every widget holds the model values, so from here on
					// onPause may copy the widgets back. On failure it stays set while the
					// activity finishes.
					mRefreshing = false;
				} else {
					Toast.makeText(getActivity(), "DB Error", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}

		}.execute();
	}

	public void initTitle() {
		// If the action is neither edit nor insert, the title is left unchanged.
		if (getActivity().getIntent().getAction().equals(Intent.ACTION_EDIT)) {
			getActivity().setTitle("Edit Prescription");
		} else if (getActivity().getIntent().getAction().equals(Intent.ACTION_INSERT)) {
			getActivity().setTitle("Add Prescription");
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////

	private void initButtons() {
		// Listeners are attached again on every onStart. Each one just forwards to a public click
		// method with the clicked view, so the date handlers can read that view's tag and id.
		getView().findViewById(R.id.startdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickStartDate(v);
			}
		});
		getView().findViewById(R.id.enddate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEndDate(v);
			}
		});
		getView().findViewById(R.id.trackinventory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTrackInventory(v);
			}
		});
		getView().findViewById(R.id.inventorysetdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickInventorySetDate(v);
			}
		});
		getView().findViewById(R.id.trackexpiration).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTrackExpiration(v);
			}
		});
		getView().findViewById(R.id.expirationdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickExpirationDate(v);
			}
		});
		getView().findViewById(R.id.addDoctor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAddDoctor(v);
			}
		});
		getView().findViewById(R.id.addPharmacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAddPharmacy(v);
			}
		});
		getView().findViewById(R.id.addschedule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAddSchedule(v);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Copying the widgets into the models lets the refresh on the next onStart, which rewrites
		// every spinner, date and schedule row from the models, restore what the user had entered.
		if (!mRefreshing) {
			saveState();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	private void initSpinnerData() {
		// The doctor and pharmacy spinners use the cursor adapters from the refresh task. The
		// other three get adapters from LT, and two of them get listeners that update visibility
		// as the selection changes.
		Spinner spnDoctor = (Spinner) getView().findViewById(R.id.doctor);
		spnDoctor.setAdapter(mDoctorAdapter);
		Spinner spnPharmacy = (Spinner) getView().findViewById(R.id.pharmacy);
		spnPharmacy.setAdapter(mPharmacyAdapter);
		Spinner spnschedulepattern = (Spinner) getView().findViewById(R.id.spinner_schedulepattern);
		spnschedulepattern.setAdapter(LT.getSchedulePatternAdapter(getActivity()));
		spnschedulepattern.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				toggleAllDayOfWeek();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		Spinner spnscheduletype = (Spinner) getView().findViewById(R.id.scheduletype);
		spnscheduletype.setAdapter(LT.getScheduleTypeAdapter(getActivity()));
		spnscheduletype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				toggleReminderTimes();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		Spinner spninventorytype = (Spinner) getView().findViewById(R.id.inventorytype);
		spninventorytype.setAdapter(LT.getInventoryTypeAdapter(getActivity()));
	}

	private void initSpinnerState() {
		Spinner spinner;

		//doctor
		spinner = (Spinner) getView().findViewById(R.id.doctor);
		// Spinner positions are found by matching the stored doctor, pharmacy and inventory type
		// ids in the adapter cursors through SearchCursor.getPosition.
		SimpleCursorAdapter dadap = (SimpleCursorAdapter) spinner.getAdapter();

		Cursor docicur = dadap.getCursor();
		spinner.setSelection(SearchCursor.getPosition(docicur, mPrescription.doctorid));

		spinner = (Spinner) getView().findViewById(R.id.pharmacy);
		SimpleCursorAdapter padap = (SimpleCursorAdapter) spinner.getAdapter();
		Cursor picur = padap.getCursor();
		spinner.setSelection(SearchCursor.getPosition(picur, mPrescription.pharmacyid));

		spinner = (Spinner) getView().findViewById(R.id.spinner_schedulepattern);
		// The stored pattern is converted to a position through LT, while the schedule type below
		// is used directly as the position.
		spinner.setSelection(LT.getSchdeulePatternPosition(mPrescription.schedulepattern));

		spinner = (Spinner) getView().findViewById(R.id.scheduletype);
		spinner.setSelection(mPrescription.scheduletype);

		//inventorytype
		spinner = (Spinner) getView().findViewById(R.id.inventorytype);
		SimpleCursorAdapter iadap = (SimpleCursorAdapter) spinner.getAdapter();
		Cursor icur = iadap.getCursor();
		spinner.setSelection(SearchCursor.getPosition(icur, mPrescription.inventorytype));
	}

	private void initButtonState() {
		String text;
		((Button) getView().findViewById(R.id.startdate)).setText(DateUtilStatic.getMedDate(mPrescription.startdate));
		getView().findViewById(R.id.startdate).setTag(mPrescription.startdate);

		// An end date at or beyond LT.defaultEndDate is shown as a blank button. saveState turns a
		// blank button back into LT.defaultEndDate.
		if (mPrescription.enddate >= LT.defaultEndDate) {
			text = "";
		} else {
			text = DateUtilStatic.getMedDate(mPrescription.enddate);
		}
		((Button) getView().findViewById(R.id.enddate)).setText(text);
		getView().findViewById(R.id.enddate).setTag(mPrescription.enddate);

		((Button) getView().findViewById(R.id.inventorysetdate)).setText(DateUtilStatic.getDateTime(mPrescription.inventorysetdate));
		getView().findViewById(R.id.inventorysetdate).setTag(mPrescription.inventorysetdate);

		((Button) getView().findViewById(R.id.expirationdate)).setText(DateUtilStatic.getMedDate((mPrescription.expirationdatestatic)));
		getView().findViewById(R.id.expirationdate).setTag(mPrescription.expirationdatestatic);
	}

	private void saveState() {
		// Reverses initSpinnerState and initButtonState. Spinners are stored by selected item id.
		// The start and expiration dates are cut to the start of the day, the end date is pushed
		// to the end of the day, and the inventory date is cut to the minute.
		Spinner spn = (Spinner) getView().findViewById(R.id.doctor);
		mPrescription.doctorid = spn.getSelectedItemId();
		spn = (Spinner) getView().findViewById(R.id.pharmacy);
		mPrescription.pharmacyid = spn.getSelectedItemId();
		long day = (Long) getView().findViewById(R.id.startdate).getTag();
		mPrescription.startdate = CalendarUtilStatic.startOfDayInMillis(day);
		// The end date follows the button text, not the tag: blank text means the default end date
		// even though the tag still holds a time. For example, a record loaded with an end date at
		// the default shows "", so day becomes LT.defaultEndDate before endOfDayInMillis.
		String s = ((Button) getView().findViewById(R.id.enddate)).getText().toString();
		if (!TextUtils.equals(s, "")) {
			day = (Long) getView().findViewById(R.id.enddate).getTag();
		} else {
			day = LT.defaultEndDate;
		}
		mPrescription.enddate = CalendarUtilStatic.endOfDayInMillis(day);
		spn = (Spinner) getView().findViewById(R.id.spinner_schedulepattern);
		mPrescription.schedulepattern = (int) spn.getSelectedItemId();
		spn = (Spinner) getView().findViewById(R.id.scheduletype);
		mPrescription.scheduletype = (int) spn.getSelectedItemId();
		spn = (Spinner) getView().findViewById(R.id.inventorytype);
		mPrescription.inventorytype = (int) spn.getSelectedItemId();
		long setdate = (Long) getView().findViewById(R.id.inventorysetdate).getTag();
		mPrescription.inventorysetdate = CalendarUtilStatic.startOfMinute(setdate);
		day = (Long) getView().findViewById(R.id.expirationdate).getTag();
		mPrescription.expirationdatestatic = CalendarUtilStatic.startOfDayInMillis(day);

		//schedulearraylist
		saveScheduleState();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// UI initializers
	private void initInsert() {
		// Defaults for a new prescription. Start, expiration and inventory dates take one clock
		// reading. The end date gets the value that shows as blank. Interval 1 is also written
		// into its field, because initEdit does not run on insert.
		Clock clock = new Clock();
		mPrescription.startdate = clock.nowstatic;
		mPrescription.enddate = LT.defaultEndDate;
		mPrescription.expirationdatestatic = clock.nowstatic;
		mPrescription.inventorysetdate = clock.nowstatic;
		mPrescription.interval = 1;
		((EditText) getView().findViewById(R.id.interval)).setText(String.valueOf(mPrescription.interval));
	}

	private void initEdit() {
		((EditText) getView().findViewById(R.id.name)).setText(mPrescription.name);
		((EditText) getView().findViewById(R.id.medname)).setText(mPrescription.medname);
		((EditText) getView().findViewById(R.id.interval)).setText(String.valueOf(mPrescription.interval));
		((EditText) getView().findViewById(R.id.instructions)).setText(mPrescription.instructions);
		((EditText) getView().findViewById(R.id.description)).setText(mPrescription.description);
		((EditText) getView().findViewById(R.id.reason)).setText(mPrescription.reason);
		((EditText) getView().findViewById(R.id.sideeffects)).setText(mPrescription.sideeffects);
		((EditText) getView().findViewById(R.id.reactions)).setText(mPrescription.reactions);
		((EditText) getView().findViewById(R.id.takewith)).setText(mPrescription.takewith);
		((CheckBox) getView().findViewById(R.id.trackinventory)).setChecked(mPrescription.trackinventory);
		((EditText) getView().findViewById(R.id.inventory)).setText(NumberFormatter.cleanFloat(mPrescription.inventory));
		((EditText) getView().findViewById(R.id.prescriptionnumber)).setText(mPrescription.prescriptionnumber);
		((EditText) getView().findViewById(R.id.refillsremaining)).setText(String.valueOf(mPrescription.refillsremaining));
		((EditText) getView().findViewById(R.id.refillamount)).setText(NumberFormatter.cleanFloat(mPrescription.refillamount));
		((EditText) getView().findViewById(R.id.lowinventory)).setText(String.valueOf(mPrescription.lowinventory));
		((EditText) getView().findViewById(R.id.lotnumber)).setText(String.valueOf(mPrescription.lotnumber));
		((CheckBox) getView().findViewById(R.id.trackexpiration)).setChecked(mPrescription.trackexpiration);
		((EditText) getView().findViewById(R.id.note)).setText(mPrescription.note);
	}

	///////////////////////////////////////////////////////////////////////////////
	//SAVE FUNCTIONS
	private void saveSchedule(boolean isInsert, long prescriptionid) {
		// Writes mPrescriptionSchedule as rows of the "time" table for the given prescription. On
		// update the old rows are deleted first, so the whole schedule is replaced rather than
		// merged with what was stored.
		ContentValues vals;
		long schedulepattern = getSchedulePattern();
		if (!isInsert) {
			//delete existing before reinsert (during an update)
			DeleteRoutine.deleteScheduleByPrescription(prescriptionid);
		}

		//merge schedules with the same time and weekday into one (sum dose, keep the first alarm)
		Map<String, ContentValues> schedulemap = new HashMap<String, ContentValues>();
		for (TimeSchedule ts : mPrescriptionSchedule.schedulearray) {
			int remindertime = ts.remindertime;
			float dosage = ts.dosage;
			boolean alarm = ts.alarm;
			long weekday = 0;

			// Under any other pattern the weekday is forced to 0, so rows that differ only by
			// weekday merge into one below.
			if (schedulepattern == LT.PATTERN_DAYOFWEEK) {//if every week, get weekday
				weekday = ts.weekday;
			}

			vals = new ContentValues();
			vals.put("prescriptionid", prescriptionid);
			vals.put("remindertime", remindertime);
			vals.put("dosage", dosage);
			vals.put("alarm", alarm);
			vals.put("weekday", weekday);

			// For example, two rows at time 480 with weekday 0 and doses 1 and 0.5 both get key
			// "480-0" and are stored as one row with dose 1.5.
			String skey = remindertime + "-" + weekday;
			if (schedulemap.containsKey(skey)) {
				ContentValues vnow = schedulemap.get(skey);
				float dnow = vnow.getAsFloat("dosage") + dosage;
				vnow.put("dosage", dnow);
			} else {
				schedulemap.put(skey, vals);
			}
		}

		//now log them to the db
		for (ContentValues v : schedulemap.values()) {
			// HashMap iteration order is not defined, so rows are inserted in no set relation to
			// their order on screen.
			SDB.get().insert("time", null, v);
		}
	}

	private void saveScheduleState() {
		//get editors
		ViewGroup llEditors = (LinearLayout) getView().findViewById(R.id.schedule_editors);
		int numrows = llEditors.getChildCount();
		EditText et;
		PrescriptionSchedule ps = new PrescriptionSchedule();
		for (int i = 0; i < numrows; i++) {
			ViewGroup llrow = (ViewGroup) llEditors.getChildAt(i);
			int remindertime;
			float dosage;
			boolean alarm;
			long weekday;

			// The button tag holds minutes since midnight, as set by clickAddSchedule,
			// initScheduleState or onFragIntTimeSetStatic.
			remindertime = (Integer) llrow.findViewById(R.id.remindertime).getTag();
			et = (EditText) llrow.findViewById(R.id.dosage);
			// Text that does not parse becomes dose 0 instead of stopping the save.
			dosage = validdose(et.getText().toString());
			alarm = ((CheckBox) llrow.findViewById(R.id.alarm)).isChecked();
			weekday = ((Spinner) llrow.findViewById(R.id.spinner_dayofweek)).getSelectedItemId();

			TimeSchedule ts = new TimeSchedule();
			ts.remindertime = remindertime;
			ts.dosage = dosage;
			ts.alarm = alarm;
			ts.weekday = (int) weekday;
			ps.schedulearray.add(ts);
		}

		mPrescriptionSchedule = ps;
	}

	public void save() {
		D.D("save");
		long id;
		// readValues first runs saveState, so the models reflect the widgets before both the
		// prescription values and the schedule are written.
		ContentValues vals = readValues();
		if (getActivity().getIntent().getAction().equals(Intent.ACTION_INSERT)) {
			// The prescription row, its schedule rows and the inventory update share one
			// transaction. It is marked successful only after all three calls return without
			// throwing.
			SDB.get().beginTransaction();
			try {
				id = SDB.get().insert("prescription", "", vals);
				saveSchedule(true, id);
				InventoryUtil.setCurrentInventory(id);
				SDB.get().setTransactionSuccessful();
			} finally {
				SDB.get().endTransaction();
			}
		} else if (getActivity().getIntent().getAction().equals(Intent.ACTION_EDIT)) {
			id = getActivity().getIntent().getLongExtra("id", 0L);
			SDB.get().beginTransaction();
			try {
				SDB.get().update("prescription", vals, "_id = " + id, null);
				saveSchedule(false, id);
				InventoryUtil.setCurrentInventory(id);
				SDB.get().setTransactionSuccessful();
			} finally {
				SDB.get().endTransaction();
			}
		}
		// Runs after either branch. With an action that is neither insert nor edit, nothing is
		// written, but reminders still restart and the activity still closes.
		SetReminder.start();
		getActivity().finish();
	}

	public void cancel(View v) {
		getActivity().finish();
	}

	/////////////////////////////////////////////////////////////////////////////
	public void clickAddDoctor(View v) {
		// Opens the doctor editor for the same profile. When the user returns, onPause has saved
		// the form and onStart's refresh reloads the doctor cursor, so the new doctor can be
		// chosen.
		Intent i = new Intent(getActivity(), EditDoctor.class);
		i.setAction(Intent.ACTION_INSERT);
		if (singleprofileid != null) {
			i.putExtra("singleprofileid", singleprofileid);
		}
		startActivity(i);
	}

	public void clickAddPharmacy(View v) {
		// Same flow as clickAddDoctor, with the pharmacy editor and the pharmacy spinner.
		Intent i = new Intent(getActivity(), EditPharmacy.class);
		i.setAction(Intent.ACTION_INSERT);
		if (singleprofileid != null) {
			i.putExtra("singleprofileid", singleprofileid);
		}
		startActivity(i);
	}

	public void clickStartDate(View v) {
		// The picker gets the button's stored milliseconds and its view id. The id comes back in
		// onFragDateStaticSet, which is how that one callback knows which button to update.
		int id = v.getId();
		long day = (Long) v.getTag();
		FragDatePickerStatic newFragment = FragDatePickerStatic.newInstance(day, id);
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getFragmentManager(), "changetime");
	}

	public void clickEndDate(View v) {
		int id = v.getId();
		long day;
		try {
			// A missing or non-Long tag falls back to now, and so does the no-end-date value. The
			// picker then opens on the current date rather than that value.
			day = (Long) v.getTag();
		} catch (Exception e) {
			day = Clock.newStatic();
		}
		if (day >= LT.defaultEndDate) {
			day = Clock.newStatic();
		}
		FragDatePickerStatic newFragment = FragDatePickerStatic.newInstance(day, id);
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getFragmentManager(), "changetime");
	}

	public void clickInventorySetDate(View v) {
		// The picker always opens at the current time, not at the stored inventory date. Its
		// result arrives in onFragDateTimeSetStatic.
		Bundle bun = new Bundle();
		bun.putString("title", "Set Inventory Date");
		bun.putLong("time", Clock.newStatic());
		bun.putInt("resid", v.getId());
		FragDateTimePickerStatic newFragment = FragDateTimePickerStatic.newInstance(bun);
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getFragmentManager(), "changetime");
	}

	/**
	 * Works like clickStartDate, for the expiration button.
	 */
	public void clickExpirationDate(View v) {
		int id = v.getId();
		long day = (Long) v.getTag();
		FragDatePickerStatic newFragment = FragDatePickerStatic.newInstance(day, id);
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getFragmentManager(), "changetime");
	}

	public void clickReminderTime(View v) {
		// Climbs four parents from the time button to the row layout; this depends on the nesting
		// in editrow_schedule. The row's counter and the button's minute tag travel in the bundle,
		// the tag under the "hours" key.
		ViewGroup llrow = (LinearLayout) v.getParent().getParent().getParent().getParent();
		int counter = (Integer) llrow.getTag();
		int tag = (Integer) v.getTag();

		Bundle bun = new Bundle();
		bun.putInt("resid", v.getId());
		bun.putInt("counter", counter);
		bun.putInt("hours", tag);
		FragIntTimePickerStatic newFragment = FragIntTimePickerStatic.newInstance(bun);
		newFragment.setTargetFragment(this, 0);
		newFragment.show(getFragmentManager(), "changetime");
	}

	public void clickTrackInventory(View v) {
		toggleInventory();
	}

	public void clickTrackExpiration(View v) {
		toggleExpiration();
	}

	public void clickAddSchedule(View v) {
		// New rows follow the pattern currently selected in the spinner, not the one stored in the
		// model.
		long schedulepattern = getSchedulePattern();

		//get new row
		LinearLayout llEditors = (LinearLayout) getView().findViewById(R.id.schedule_editors);
		LinearLayout llrow = (LinearLayout) getActivity().getLayoutInflater()
		                                                  .inflate(R.layout.editrow_schedule,
				                                                  llEditors, false);
		// The counter carries on from the rows already present, so the new tag does not collide
		// with theirs.
		llrow.setTag(new Integer(mTimeCounter++));
		llEditors.addView(llrow);

		//set click listeners
		llrow.findViewById(R.id.removeschedule)
		     .setOnClickListener(new View.OnClickListener() {
			     @Override
			     public void onClick(View v) {
				     removeSchedule(v);
			     }
		     });

		Button b = (Button) llrow.findViewById(R.id.remindertime);
		// 600 uses the same minutes encoding as onFragIntTimeSetStatic: 10 * 60 + 0, so a new row
		// starts at 10:00.
		b.setText(DateUtilStatic.intHourToString(600L));
		b.setTag(600);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickReminderTime(v);
			}
		});

		Spinner spn = (Spinner) llrow.findViewById(R.id.spinner_dayofweek);
		spn.setAdapter(SpinnerAdapterUtil.getDayOfWeekAdapter(getActivity(), 0));

		//toggle this based on patterntype
		TableRow tablerow = (TableRow) llrow.findViewById(R.id.row_dayofweek);
		toggleDayOfWeek(tablerow, schedulepattern);

		final ScrollView scrollview = (ScrollView) getView().findViewById(R.id.schedulescrollview);
		// Posting delays the scroll until after the new row has been laid out, so the scroll
		// view's height already includes it.
		scrollview.post(new Runnable() {
			public void run() {
				scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	public void removeSchedule(View v) {
		// Removes the row layout two levels above the remove button. mTimeCounter is not reduced,
		// so the remaining rows keep unique tags.
		LinearLayout llEditors = (LinearLayout) getView().findViewById(R.id.schedule_editors);
		llEditors.removeView((LinearLayout) v.getParent().getParent());
	}

	@Override
	public void onFragIntTimeSetStatic(int hourOfDay, int minute, Bundle bundle) {
		int id = bundle.getInt("resid");
		int counter = bundle.getInt("counter");
		// Stored as minutes since midnight: for example, 14:30 gives 14 * 60 + 30 = 870.
		int militarytime = hourOfDay * 60 + minute;
		String sampmtime = DateUtilStatic.intHourToString(militarytime);

		LinearLayout llEditors = (LinearLayout) getView().findViewById(R.id.schedule_editors);
		// The boxed counter is compared to the row's Integer tag with equals, which finds the row
		// that opened the picker.
		LinearLayout llrow = (LinearLayout) llEditors.findViewWithTag(counter);
		((Button) llrow.findViewById(id)).setText(sampmtime);
		llrow.findViewById(id).setTag(militarytime);
	}

	@Override
	public void onFragDateStaticSet(int year, int month, int day, int id) {
		String date = DateUtilStatic.timePickerToMedDate(year, month, day);
		long newtime = DateUtilStatic.timePickerToMillis(year, month, day);
		((Button) getView().findViewById(id)).setText(date);
		getView().findViewById(id).setTag(newtime);
	}

	@Override
	public void onFragDateTimeSetStatic(long timemillis, Bundle bundle) {
		String datetime;
		datetime = DateUtilStatic.getDateTime(timemillis);
		((Button) getView().findViewById(R.id.inventorysetdate)).setText(datetime);
		getView().findViewById(R.id.inventorysetdate).setTag(timemillis);
	}

	private void initScheduleState() {
		// Rows are rebuilt with the pattern stored in the model, and mTimeCounter restarts at 0,
		// so the rows are tagged 0 to n-1.
		long schedulepattern = mPrescription.schedulepattern;
		mTimeCounter = 0;
		//get editors
		LinearLayout llEditors = (LinearLayout) getView().findViewById(R.id.schedule_editors);
		//delete view - every restart causes duplicates otherwise
		llEditors.removeAllViews();
		for (TimeSchedule ts : mPrescriptionSchedule.schedulearray) {
			//add new row
			LinearLayout llrow = (LinearLayout) getActivity().getLayoutInflater()
			                                                  .inflate(R.layout.editrow_schedule,
					                                                  llEditors, false);
			llrow.setTag(new Integer(mTimeCounter++));
			llEditors.addView(llrow);

			llrow.findViewById(R.id.removeschedule)
			     .setOnClickListener(new View.OnClickListener() {
				     @Override
				     public void onClick(View v) {
					     removeSchedule(v);
				     }
			     });

			Button b = (Button) llrow.findViewById(R.id.remindertime);
			b.setText(DateUtilStatic.intHourToString(ts.remindertime));
			b.setTag(ts.remindertime);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickReminderTime(v);
				}
			});
			EditText et = (EditText) llrow.findViewById(R.id.dosage);
			et.setText(NumberFormatter.cleanFloatThree((ts.dosage)));
			CheckBox cb = (CheckBox) llrow.findViewById(R.id.alarm);
			cb.setChecked(ts.alarm);
			Spinner spn = (Spinner) llrow.findViewById(R.id.spinner_dayofweek);
			SpinnerAdapter adap = SpinnerAdapterUtil.getDayOfWeekAdapter(getActivity(), 0);
			spn.setAdapter(adap);
			// The stored weekday is turned into a spinner position by SpinnerAdapterUtil, and
			// saveScheduleState reads it back as the selected item id.
			int dayofweekpos = SpinnerAdapterUtil.setDayOfWeekPosition(ts.weekday);
			spn.setSelection(dayofweekpos);

			//toggle this based on patterntype
			TableRow tablerow = (TableRow) llrow.findViewById(R.id.row_dayofweek);
			toggleDayOfWeek(tablerow, schedulepattern);
		}
	}

	private ContentValues readValues() {
		// saveState runs first, so the spinner and date values taken from mPrescription below are
		// the ones on screen now.
		saveState();
		String name, medname, prescriptionnumber, instructions, description, reason, sideeffects, reactions, takewith, note, lotnumber;
		long profileid;
		int interval;
		boolean trackexpiration;
		float refillamount, inventory;
		int refillsremaining, lowinventory;
		Boolean trackinventory;

		profileid = singleprofileid;

		EditText et;
		//name
		et = (EditText) getView().findViewById(R.id.name);
		name = et.getText().toString();
		//medname
		et = (EditText) getView().findViewById(R.id.medname);
		medname = et.getText().toString();
		//prescriptionnumber
		et = (EditText) getView().findViewById(R.id.prescriptionnumber);
		prescriptionnumber = et.getText().toString();

		et = (EditText) getView().findViewById(R.id.interval);
		// Text that does not parse, or a value below 1 such as "0" or "-2", gives interval 1.
		try {
			interval = NumberParser.parseInterval(et.getText().toString());
		} catch (NumberFormatException e) {
			interval = 1;
		}
		if (interval < 1) {
			interval = 1;
		}

		//instructions
		et = (EditText) getView().findViewById(R.id.instructions);
		instructions = et.getText().toString();
		//description
		et = (EditText) getView().findViewById(R.id.description);
		description = et.getText().toString();
		//reason
		et = (EditText) getView().findViewById(R.id.reason);
		reason = et.getText().toString();
		//sideeffects
		et = (EditText) getView().findViewById(R.id.sideeffects);
		sideeffects = et.getText().toString();
		//reactions
		et = (EditText) getView().findViewById(R.id.reactions);
		reactions = et.getText().toString();
		//takewith
		et = (EditText) getView().findViewById(R.id.takewith);
		takewith = et.getText().toString();
		//note
		et = (EditText) getView().findViewById(R.id.note);
		note = et.getText().toString();

		CheckBox cb = (CheckBox) getView().findViewById(R.id.trackinventory);
		trackinventory = cb.isChecked();

		//inventory
		et = (EditText) getView().findViewById(R.id.inventory);
		// Numeric fields that do not parse are saved as 0. For example, an empty inventory field
		// stores 0 rather than stopping the save.
		try {
			inventory = NumberParser.parseFloat(et.getText().toString());
		} catch (NumberFormatException e) {
			inventory = 0;
		}
		//refillsremaining
		et = (EditText) getView().findViewById(R.id.refillsremaining);
		try {
			refillsremaining = Integer.parseInt(et.getText().toString());
		} catch (NumberFormatException e) {
			refillsremaining = 0;
		}
		//refillamount
		et = (EditText) getView().findViewById(R.id.refillamount);
		try {
			refillamount = NumberParser.parseFloat(et.getText().toString());
		} catch (NumberFormatException e) {
			refillamount = 0;
		}
		//lowinventory
		et = (EditText) getView().findViewById(R.id.lowinventory);
		try {
			lowinventory = Integer.parseInt(et.getText().toString());
		} catch (NumberFormatException e) {
			lowinventory = 0;
		}
		//lotnumber
		et = (EditText) getView().findViewById(R.id.lotnumber);
		lotnumber = et.getText().toString();

		cb = (CheckBox) getView().findViewById(R.id.trackexpiration);
		trackexpiration = cb.isChecked();

		//////////////////////////
		ContentValues vals = new ContentValues();
		// The profile id is stored in the "userid" column.
		vals.put("userid", profileid);
		vals.put("name", name);
		vals.put("medname", medname);
		vals.put("prescriptionnumber", prescriptionnumber);
		vals.put("doctorid", mPrescription.doctorid);
		vals.put("pharmacyid", mPrescription.pharmacyid);
		vals.put("startdate", mPrescription.startdate);
		// Each date column is stored twice: as the value itself and as Clock.toDynamic of that
		// value in the matching "dynamic" column.
		vals.put("startdatedynamic", Clock.toDynamic(mPrescription.startdate));
		vals.put("enddate", mPrescription.enddate);
		vals.put("enddatedynamic", Clock.toDynamic(mPrescription.enddate));
		vals.put("schedulepattern", mPrescription.schedulepattern);
		vals.put("interval", interval);
		vals.put("scheduletype", mPrescription.scheduletype);
		vals.put("instructions", instructions);
		vals.put("description", description);
		vals.put("reason", reason);
		vals.put("sideeffects", sideeffects);
		vals.put("reactions", reactions);
		vals.put("takewith", takewith);
		vals.put("trackinventory", trackinventory);
		vals.put("inventory", inventory);
		vals.put("inventorytype", mPrescription.inventorytype);
		vals.put("inventorysetdate", mPrescription.inventorysetdate);
		vals.put("inventorysetdatedynamic", Clock.toDynamic(mPrescription.inventorysetdate));
		vals.put("refillsremaining", refillsremaining);
		vals.put("refillamount", refillamount);
		vals.put("lowinventory", lowinventory);
		vals.put("lotnumber", lotnumber);
		vals.put("trackexpiration", trackexpiration);
		vals.put("expirationdatestatic", mPrescription.expirationdatestatic);
		vals.put("note", note);

		return vals;
	}

	/////////////////////////////////////////////////////////////////////////////////
	//UTIL
	public float validdose(String s) {
		// Returns 0 for text that does not parse, so a bad dose never stops a save.
		float f = 0;
		try {
			f = NumberParser.parseFloat(s);
		} catch (NumberFormatException e) {
		}
		return f;
	}

	public long getSchedulePattern() {
		// Gives the selected item id, which callers compare to the LT.PATTERN_ constants.
		Spinner spn = (Spinner) getView().findViewById(R.id.spinner_schedulepattern);
		long schedulepattern = spn.getSelectedItemId();
		return schedulepattern;
	}

	private void toggleAllDayOfWeek() {
		TableRow tablerow;
		// The interval box is shown only for the daily and monthly patterns. The day-of-week line
		// is shown in every existing row only for the day-of-week pattern. New rows get the same
		// rule through toggleDayOfWeek.
		long schedulepattern = getSchedulePattern();
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.intervalhider);
		if (schedulepattern == LT.PATTERN_DAILY || schedulepattern == LT.PATTERN_MONTHLY) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
		}

		int vis;
		if (schedulepattern == LT.PATTERN_DAYOFWEEK) {
			vis = View.VISIBLE;
		} else {
			vis = View.GONE;
		}

		LinearLayout llEditors = (LinearLayout) getView().findViewById(R.id.schedule_editors);
		int numrows = llEditors.getChildCount();

		for (int i = 0; i < numrows; i++) {
			LinearLayout llrow = (LinearLayout) llEditors.getChildAt(i);
			tablerow = (TableRow) llrow.findViewById(R.id.row_dayofweek);
			tablerow.setVisibility(vis);
		}
	}

	private void toggleDayOfWeek(TableRow tablerow, long schedulepattern) {
		// Same visibility rule as toggleAllDayOfWeek, for one row at the time it is created.
		if (schedulepattern == LT.PATTERN_DAYOFWEEK) {
			tablerow.setVisibility(View.VISIBLE);
		} else {
			tablerow.setVisibility(View.GONE);
		}
	}

	private void toggleInventory() {
		// Called from the refresh and from the checkbox click. By the time a CompoundButton's
		// click listener runs, its checked state has already changed, so isChecked gives the new
		// value.
		CheckBox cb = (CheckBox) getView().findViewById(R.id.trackinventory);
		if (cb.isChecked()) {
			getView().findViewById(R.id.inventorycontainer).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.inventorycontainer).setVisibility(View.GONE);
		}
	}

	private void toggleExpiration() {
		// Same pattern as toggleInventory, for the expiration section.
		CheckBox cb = (CheckBox) getView().findViewById(R.id.trackexpiration);
		if (cb.isChecked()) {
			getView().findViewById(R.id.expirationcontainer).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.expirationcontainer).setVisibility(View.GONE);
		}
	}

	private void toggleReminderTimes() {
		Spinner spn = (Spinner) getView().findViewById(R.id.scheduletype);
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.schedulepatterntypehider);
		long scheduletype = spn.getSelectedItemId();
		// The as-needed type hides the whole pattern and reminder-time section. Every other type
		// shows it.
		if (scheduletype == LT.TYPE_ASNEEDED) {
			ll.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.VISIBLE);
		}
	}

	//OPTIONS MENU -----------------------
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The check stops a second Save item from being added each time the menu is prepared
		// again.
		if (menu.findItem(R.id.ACTION_SAVE) == null) {
			MenuItem it = menu.add(0, R.id.ACTION_SAVE, 0, "Save");
			it.setIcon(R.drawable.content_save);
			it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.ACTION_SAVE) {
			// save writes the record and closes the activity, so the item is reported as handled.
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
