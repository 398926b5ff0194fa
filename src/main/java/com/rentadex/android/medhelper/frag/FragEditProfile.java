/*
 * Fragment that adds or edits one profile row in the "user" table. onCreate starts a background
 * load of a ProfileData; when it finishes, mProfile is set, mInitialized turns true, and
 * applyValues copies the profile into the views spread over three pager tabs. On every pause
 * stashValues copies the views back into mProfile, and onResume reapplies it, so edits survive the
 * fragment being paused. Save validates, stashes, converts mProfile with getValues, then inserts
 * or updates according to the intent action before calling start on SetReminder and SetAppointment
 * and finishing the activity.
 */
package com.rentadex.android.medhelper.frag;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.adapter.TimeZoneAdapter;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.FragDatePickerStatic;
import com.rentadex.android.medhelper.listener.OnFragDateSetStaticListener;
import com.rentadex.android.medhelper.model.ProfileData;
import com.rentadex.android.medhelper.reminder.SetAppointment;
import com.rentadex.android.medhelper.reminder.SetReminder;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.medhelper.util.NumberParser;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.medhelper.util.UnitConversion;
import com.rentadex.android.medhelper.util.UnitMeasure;
import com.rentadex.android.medhelper.viewpager.PagerAdapterTab;
import com.google.inject.Inject;
import com.viewpagerindicator.TabPageIndicator;

public class FragEditProfile extends BusyTaskFragment implements
		OnFragDateSetStaticListener {

	/**
	 * Its height preference decides which height inputs are visible in setVisibility and which are
	 * read back in stashValues.
	 */
	@Inject
	UnitMeasure mUnitMeasure;

	/**
	 * Null until the background load in initValues succeeds; it is then both the source for
	 * applyValues and the target of stashValues.
	 */
	private ProfileData mProfile;
	/**
	 * Set true only after mProfile is assigned, so onResume, onPause and applyValues can check it
	 * and skip work while the profile is still loading.
	 */
	private boolean mInitialized = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// The load starts before any view exists, but its onPostExecute calls applyValues, which
		// reads getView(), so the view must be created by the time the task finishes.
		initValues();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_edit_profile, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initPager();

		// Only the title depends on the action here; an action other than edit or insert leaves
		// the title unchanged.
		if (getActivity().getIntent().getAction()
				.equals(Intent.ACTION_EDIT)) {
			// init edit
			getActivity().setTitle("Edit Profile");

		} else if (getActivity().getIntent().getAction()
				.equals(Intent.ACTION_INSERT)) {
			// init insert
			getActivity().setTitle("Add Profile");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so spinner adapters are reassigned each time; onResume follows
		// onStart, so applyValues finds adapters in place when it sets spinner positions.
		setCurrentTab();
		initButtons();
		initSpinner();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reapplies the values stashValues saved in onPause, restoring fields and spinner
		// selections after the view is restarted.
		if (mInitialized) {
			applyValues();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.ACTION_SAVE) {
			save();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void initValues() {

		// The action and id fields are read when the task is constructed, on the calling thread;
		// id falls back to -99 when the intent has no "id" extra.
		BusyAsyncTask<Boolean> task = new BusyAsyncTask<Boolean>(this, BUSY.MODAL_CONTENT, true) {
			
			ProfileData profile;
			String action = getActivity().getIntent().getAction();
			long id = getActivity().getIntent().getLongExtra("id", -99L);
			
			@Override
			protected Boolean doInBackground() {
				
				try {
					// Insert starts from an empty ProfileData; any other action loads the existing
					// profile by id.
					if (action.equals(Intent.ACTION_INSERT)) {
						profile = new ProfileData();
					} else {
						profile = new ProfileData(id);
					}
					return true;
					
				} catch (Exception e) {
					Report.error(e);
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					mProfile = profile;
					
					// Only ACTION_EDIT skips the insert defaults; every other action runs
					// mProfile.initInsert().
					if (action.equals(Intent.ACTION_EDIT)) {
						initEdit();
					} else {
						initInsert();
					}
					
					// Must be set before applyValues, which returns immediately while mInitialized
					// is false.
					mInitialized = true;
					applyValues();
					
				} else {
					// The screen cannot work without a profile, so a failed load shows a toast and
					// ends the activity.
					Toast.makeText(getActivity(), "DB Error", Toast.LENGTH_SHORT).show();;
					getActivity().finish();
				}
			}
		};
		task.execute();
	}
	
	private void applyValues() {

		if (!mInitialized) {
			return;
		}

		((EditText) getView().findViewById(R.id.namefirst))
				.setText(mProfile.namefirst);
		((EditText) getView().findViewById(R.id.namelast))
				.setText(mProfile.namelast);
		((EditText) getView().findViewById(R.id.middleinitial))
				.setText(mProfile.middleinitial);
		((TextView) getView().findViewById(R.id.viewnamefirst))
				.setText(mProfile.namefirst);
		((TextView) getView().findViewById(R.id.viewnamelast))
				.setText(mProfile.namelast);
		((TextView) getView().findViewById(R.id.viewmiddleinitial))
				.setText(mProfile.middleinitial);

		((EditText) getView().findViewById(R.id.note)).setText(mProfile.note);

		// The button tag holds the date in millis and is what stashValues reads back; the button
		// text is only the formatted display. A null date leaves both untouched.
		if (mProfile.dateofbirth != null) {
			((Button) getView().findViewById(R.id.dateofbirth))
					.setText(DateUtilStatic
							.getMedDate(mProfile.dateofbirth));
			getView().findViewById(R.id.dateofbirth).setTag(mProfile.dateofbirth);
		}

		// Height is kept in centimetres and written to both the centimetre and the feet/inches
		// fields, so whichever group setVisibility shows already holds the value.
		if (mProfile.height != null) {
			((EditText) getView().findViewById(R.id.centimetres))
					.setText(NumberFormatter.cleanFloatThree(mProfile.height));

			String feet = String.valueOf(UnitConversion.feetFromCentimetres(mProfile.height));
			String inches = NumberFormatter
					.cleanFloatThree(UnitConversion.inchesModulusFromCentimetres(mProfile.height));

			((EditText) getView().findViewById(R.id.feet)).setText(feet);
			((EditText) getView().findViewById(R.id.inches)).setText(inches);
		}

		((Spinner) getView().findViewById(R.id.gender)).setSelection(mProfile.gender);

		((EditText) getView().findViewById(R.id.insurance)).setText(mProfile.insurance);
		((EditText) getView().findViewById(R.id.allergies)).setText(mProfile.allergies);
		((EditText) getView().findViewById(R.id.conditions)).setText(mProfile.conditions);
		
		// Linear search for the adapter item equal to the stored time zone; if none matches, the
		// spinner keeps its current selection.
		Spinner spinner = (Spinner) getView().findViewById(R.id.timezone);
		SpinnerAdapter sAdapter = spinner.getAdapter();
		for (int i = 0; i < sAdapter.getCount(); i++) {
			if (sAdapter.getItem(i).equals(mProfile.timezone)) {
				spinner.setSelection(i);
				break;
			}
		}
		
		((CheckBox) getView().findViewById(R.id.suspended)).setChecked(mProfile.suspended);

		((CheckBox) getView().findViewById(R.id.trackdaypart)).setChecked(mProfile.trackDaypart);
		((CheckBox) getView().findViewById(R.id.trackexercise)).setChecked(mProfile.trackExercise);
		((CheckBox) getView().findViewById(R.id.tracktemperature)).setChecked(mProfile.trackTemperature);
		((CheckBox) getView().findViewById(R.id.trackpulse)).setChecked(mProfile.trackPulse);
		((CheckBox) getView().findViewById(R.id.trackweight)).setChecked(mProfile.trackWeight);
		((CheckBox) getView().findViewById(R.id.trackglucose)).setChecked(mProfile.trackGlucose);
		((CheckBox) getView().findViewById(R.id.trackhba1c)).setChecked(mProfile.trackHba1c);
		((CheckBox) getView().findViewById(R.id.trackpain)).setChecked(mProfile.trackPain);
		((CheckBox) getView().findViewById(R.id.trackbloodpressure)).setChecked(mProfile.trackBloodpressure);
		((CheckBox) getView().findViewById(R.id.trackoxygen)).setChecked(mProfile.trackOxygen);

		// Run after the values are filled so that height units and the read-only name mode match
		// the preference and the loaded profile.
		setVisibility();
	}

	private void stashValues() {

		// Names are trimmed, unlike the note, insurance, allergies and conditions texts, which are
		// stored as typed.
		mProfile.namefirst = ((EditText) getView().findViewById(R.id.namefirst)).getText().toString().trim();
		mProfile.namelast = ((EditText) getView().findViewById(R.id.namelast)).getText().toString().trim();
		mProfile.middleinitial = ((EditText) getView().findViewById(R.id.middleinitial)).getText().toString().trim();

		// The middle initial gets its own leading space only when present: "Ann", "B", "Lee" gives
		// "Ann B Lee"; "Ann", "", "Lee" gives "Ann Lee"; an empty first name gives " Lee", which
		// the trim below turns into "Lee".
		mProfile.name = mProfile.namefirst
				+ (mProfile.middleinitial.length() == 0 ? ""
						: " " + mProfile.middleinitial) + " "
				+ mProfile.namelast;
		mProfile.name = mProfile.name.trim();

		mProfile.note = ((EditText) getView().findViewById(R.id.note)).getText().toString();

		// The tag is null when no date was ever set, and getValues then writes SQL NULL for the
		// date.
		mProfile.dateofbirth = (Long) getView().findViewById(R.id.dateofbirth).getTag();

		// Only the height inputs visible under the current preference are read; the hidden group
		// is ignored, even if it holds another value.
		if (mUnitMeasure.getPrefHeight() == UnitMeasure.HEIGHT_CENTIMETRES) {
			String centimetres = ((EditText) getView().findViewById(R.id.centimetres)).getText().toString();
			mProfile.height = NumberParser.parseFloatOrNull(centimetres);
		} else {
			String feet = ((EditText) getView().findViewById(R.id.feet)).getText().toString();
			String inches = ((EditText) getView().findViewById(R.id.inches)).getText().toString();
			mProfile.height = UnitConversion.centimetresFromStringFeetAndInches(feet, inches);
		}

		// Gender is stored as the spinner position, matching applyValues'
		// setSelection(mProfile.gender), so the order of the gender adapter defines the stored
		// codes.
		mProfile.gender = ((Spinner) getView().findViewById(R.id.gender)).getSelectedItemPosition();

		mProfile.insurance = ((EditText) getView().findViewById(R.id.insurance)).getText().toString();
		mProfile.allergies = ((EditText) getView().findViewById(R.id.allergies)).getText().toString();
		mProfile.conditions = ((EditText) getView().findViewById(R.id.conditions)).getText().toString();

		Spinner spinner = (Spinner) getView().findViewById(R.id.timezone);
		// The cast requires the time zone adapter to hold String items, the same values the lookup
		// in applyValues compares against.
		mProfile.timezone = (String)spinner.getItemAtPosition(spinner.getSelectedItemPosition());
		
		mProfile.suspended = ((CheckBox) getView().findViewById(R.id.suspended)).isChecked();

		mProfile.trackDaypart = ((CheckBox) getView().findViewById(R.id.trackdaypart)).isChecked();
		mProfile.trackExercise = ((CheckBox) getView().findViewById(R.id.trackexercise)).isChecked();
		mProfile.trackTemperature = ((CheckBox) getView().findViewById(R.id.tracktemperature)).isChecked();
		mProfile.trackPulse = ((CheckBox) getView().findViewById(R.id.trackpulse)).isChecked();
		mProfile.trackWeight = ((CheckBox) getView().findViewById(R.id.trackweight)).isChecked();
		mProfile.trackGlucose = ((CheckBox) getView().findViewById(R.id.trackglucose)).isChecked();
		mProfile.trackHba1c = ((CheckBox) getView().findViewById(R.id.trackhba1c)).isChecked();
		mProfile.trackPain = ((CheckBox) getView().findViewById(R.id.trackpain)).isChecked();
		mProfile.trackBloodpressure = ((CheckBox) getView().findViewById(R.id.trackbloodpressure)).isChecked();
		mProfile.trackOxygen = ((CheckBox) getView().findViewById(R.id.trackoxygen)).isChecked();
	}

	private void setVisibility() {

		// Exactly one of the two height groups is visible at a time.
		if (mUnitMeasure.getPrefHeight() == UnitMeasure.HEIGHT_CENTIMETRES) {
			getView().findViewById(R.id.wrap_heigt_centimetres)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.wrap_heigt_inches).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.wrap_heigt_centimetres).setVisibility(View.GONE);
			getView().findViewById(R.id.wrap_heigt_inches).setVisibility(View.VISIBLE);
		}

		// For a cssyncable profile the names appear only as read-only text views; the hidden edit
		// texts still hold the loaded names, so stashValues saves them unchanged.
		if (mProfile.cssyncable) {
			getView().findViewById(R.id.namefirst).setVisibility(View.GONE);
			getView().findViewById(R.id.namelast).setVisibility(View.GONE);
			getView().findViewById(R.id.middleinitial).setVisibility(View.GONE);
			getView().findViewById(R.id.viewnamefirst).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.viewnamelast).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.viewmiddleinitial).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.namefirst).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.namelast).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.middleinitial).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.viewnamefirst).setVisibility(View.GONE);
			getView().findViewById(R.id.viewnamelast).setVisibility(View.GONE);
			getView().findViewById(R.id.viewmiddleinitial).setVisibility(View.GONE);
		}
	}

	private void initSpinner() {

		((Spinner) getView().findViewById(R.id.gender))
				.setAdapter(LT.getGenderDescription(getActivity()));
		
		((Spinner) getView().findViewById(R.id.timezone))
				.setAdapter(TimeZoneAdapter.getAdapter(getActivity()));
	}

	private void initEdit() {

	}

	private void initInsert() {
		mProfile.initInsert();
	}

	private void initPager() {

		// Titles and layouts are matched by index, so both arrays must keep the same length and
		// order.
		String tabTitles[] = new String[] { "Name", "Info", "Settings" };
		int[] tabLayoutIds = new int[] { R.layout.tab_edit_profile_1,
				R.layout.tab_edit_profile_2, R.layout.tab_edit_profile_3 };

		ViewPager pager = (ViewPager) getView().findViewById(R.id.viewpager);
		// Keeping all three pages alive keeps their fields inside this fragment's view, where
		// applyValues and stashValues look them up whatever tab is showing.
		pager.setOffscreenPageLimit(3);

		PagerAdapterTab pageerAdapter = new PagerAdapterTab(
				getFragmentManager(), tabTitles, tabLayoutIds);
		pageerAdapter.preload(getFragmentManager());
		pager.setAdapter(pageerAdapter);

		TabPageIndicator titleIndicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		// The selected tab is remembered in Globo.tabprofile, and setCurrentTab reopens it on the
		// next start.
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// This is the only callback that acts; scroll events are ignored.
				Globo.tabprofile = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void setCurrentTab() {

		ViewPager pager = (ViewPager) getView().findViewById(R.id.viewpager);
		pager.setCurrentItem(Globo.tabprofile);
	}

	private void initButtons() {
		getView().findViewById(R.id.dateofbirth).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						clickDateOfBirth(v);
					}
				});
	}

	/**
	 * Keys are the column names of the "user" table. Date of birth and height become explicit SQL
	 * NULL when unset, and the boolean flags are stored as Boolean values.
	 */
	public ContentValues getValues() {

		ContentValues values = new ContentValues();

		values.put("name", mProfile.name);
		values.put("namefirst", mProfile.namefirst);
		values.put("namelast", mProfile.namelast);
		values.put("middleinitial", mProfile.middleinitial);
		values.put("note", mProfile.note);

		if (mProfile.dateofbirth == null) {
			values.putNull("dateofbirth");
		} else {
			values.put("dateofbirth", mProfile.dateofbirth);
		}

		if (mProfile.height == null) {
			values.putNull("height");
		} else {
			values.put("height", mProfile.height);
		}
		values.put("timezone", mProfile.timezone);
		values.put("gender", mProfile.gender);
		values.put("insurance", mProfile.insurance);
		values.put("allergies", mProfile.allergies);
		values.put("conditions", mProfile.conditions);
		values.put("suspended", mProfile.suspended);

		values.put("trackdaypart", mProfile.trackDaypart);
		values.put("trackexercise", mProfile.trackExercise);
		values.put("tracktemperature", mProfile.trackTemperature);
		values.put("trackpulse", mProfile.trackPulse);
		values.put("trackweight", mProfile.trackWeight);
		values.put("trackglucose", mProfile.trackGlucose);
		values.put("trackhba1c", mProfile.trackHba1c);
		values.put("trackpain", mProfile.trackPain);
		values.put("trackbloodpressure", mProfile.trackBloodpressure);
		values.put("trackoxygen", mProfile.trackOxygen);

		return values;
	}

	public void clickDateOfBirth(View v) {

		int id = v.getId();

		// The picker opens on the stored millis, or on 0 when no date has been set; the view id
		// travels with it so onFragDateStaticSet knows which button to update.
		FragDatePickerStatic newfrag = FragDatePickerStatic.newInstance(
				v.getTag() == null ? 0 : (Long) v.getTag(), id);
		// Setting this fragment as target lets the dialog deliver its result to
		// onFragDateStaticSet.
		newfrag.setTargetFragment(this, 0);
		newfrag.show(getFragmentManager(), "dob");
	}

	public void save() {

		// When validation fails, nothing is stashed or written and the screen stays open.
		if (!validate()) {
			return;
		}
		
		stashValues();

		ContentValues values = getValues();

		// Insert adds a new row; edit updates the row whose _id equals the "id" extra, defaulting
		// to 0. Any other action writes nothing but still runs the calls below and finishes.
		if (getActivity().getIntent().getAction()
				.equals(Intent.ACTION_INSERT)) {
			SDB.get().insert("user", null, values);
		} else if (getActivity().getIntent().getAction()
				.equals(Intent.ACTION_EDIT)) {
			long id = getActivity().getIntent().getLongExtra("id", 0);
			SDB.get().update("user", values, "_id = " + id, null);
		}
		
		// Called after every save, whether a row was inserted or updated.
		SetReminder.start();
		SetAppointment.start();

		getActivity().finish();
	}

	public void cancel(View v) {
		getActivity().finish();
	}

	public boolean validate() {
		
		boolean valid = true;
		EditText nametext = ((EditText) getView().findViewById(R.id.namefirst));
		
		// Only the first name is required; whitespace-only input counts as empty. A valid name
		// clears any earlier error mark.
		if (nametext.getText().toString().trim().length() == 0) {
			valid = false;
			nametext.setError("Name is too short.");
			Toast.makeText(getActivity(), "Name is too short.", Toast.LENGTH_SHORT).show();

		} else {
			nametext.setError(null);
		}		

		return valid;
	}

	@Override
	public void onFragDateStaticSet(int year, int monthOfYear, int dayOfMonth, int target_view_id) {
		
		// The formatted date goes on the button text, while the millis go into the tag that
		// stashValues and clickDateOfBirth read.
		String date = DateUtilStatic.timePickerToMedDate(year, monthOfYear, dayOfMonth);
		long millis = DateUtilStatic.timePickerToMillis(year, monthOfYear, dayOfMonth);
		
		((Button) getView().findViewById(target_view_id)).setText(date);
		getView().findViewById(target_view_id).setTag(millis);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the on-screen edits into mProfile so onResume can restore them.
		if (mInitialized) {
			stashValues();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	
		// Adds Save only if it is absent, since onPrepareOptionsMenu can run many times for the
		// same menu.
		if (menu.findItem(R.id.ACTION_SAVE) == null) {
			menu.add(0, R.id.ACTION_SAVE, 0, "Save")
			.setIcon(R.drawable.content_save)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		super.onPrepareOptionsMenu(menu);
	}
}
