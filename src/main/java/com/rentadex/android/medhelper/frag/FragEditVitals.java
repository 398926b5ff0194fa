/*
 * Shows a form for creating or editing one vitals record for the profile named in the launching
 * intent, and writes it to the vitals table. onCreate starts an asynchronous load of the Vitals
 * record and its VitalsTracking flags. When the load finishes, the widgets are filled, read back
 * into mVitals and mInitialized is set. From then on onResume repaints the form from mVitals and
 * onPause copies the form back into it. Saving, from the menu, builds ContentValues from mVitals
 * and the plain text fields, then inserts the row after a duplicate-time check or updates it by
 * id, and closes the activity.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.FragAlert;
import com.rentadex.android.medhelper.dialog.FragDateTimePickerStatic;
import com.rentadex.android.medhelper.listener.OnFragDateTimeSetStaticListener;
import com.rentadex.android.medhelper.model.Vitals;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.medhelper.util.NumberParser;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.medhelper.util.UnitConversion;
import com.rentadex.android.medhelper.util.UnitMeasure;
import com.rentadex.android.medhelper.vitals.VitalsTracking;
import com.rentadex.android.profile.ProfileUtil;
import com.google.inject.Inject;

/**
 * Edit screen for one vitals entry; receives the picked time back from FragDateTimePickerStatic
 * through onFragDateTimeSetStatic.
 */
public class FragEditVitals extends BusyTaskFragment implements OnFragDateTimeSetStaticListener {
	
	/**
	 * Working copy of the record being edited; null until the load task publishes it in
	 * onPostExecute.
	 */
	private Vitals mVitals;
	/**
	 * Per-profile flags deciding which measurement sections setVisibility shows.
	 */
	private VitalsTracking mVitalsTracking;
	/**
	 * Set only after mVitals and mVitalsTracking are assigned; applyValues and onPause check it so
	 * nothing touches the null record while the load is still running.
	 */
	private boolean mInitialized = false;
	/**
	 * Profile id written as userid on save and used in the duplicate-time query.
	 */
	private Long singleprofileid;
	
	@Inject UnitMeasure mUnitMeasure;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Read before initValues, because the load task copies this value into its own field when
		// it is constructed.
		singleprofileid  = ProfileUtil.getSingleProfile(getActivity().getIntent());
		initValues();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_edit_vitals, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initSpinnerData();
		initButtons();
		// Only EDIT and INSERT set a title; any other action leaves the activity title unchanged.
		if (getActivity().getIntent().getAction().equals(Intent.ACTION_EDIT)) {
			getActivity().setTitle("Edit Vitals");
		} else if (getActivity().getIntent().getAction().equals(Intent.ACTION_INSERT)) {
			getActivity().setTitle("Add Vitals");		
		}
	}
	
	private void initValues() {
		// The task's fields below are initialised when the anonymous task is constructed, before
		// execute; doInBackground builds the record and onPostExecute hands it to the fragment.
		new BusyAsyncTask<Boolean>(this, BUSY.MODAL_CONTENT, true) {
			
			VitalsTracking vitalsTracking;
			String action = getActivity().getIntent().getAction();
			Vitals vitals = null;
			long profileid = singleprofileid;
			// Falls back to -99 when the intent carries no id extra.
			long id = getActivity().getIntent().getLongExtra("id", -99);
			
			@Override
			protected Boolean doInBackground() {
				try {
					// EDIT loads the existing record by id; every other action starts from an
					// empty Vitals.
					if (action.equals(Intent.ACTION_EDIT)) {
						vitals = new Vitals(id);
					} else {
						vitals = new Vitals();
					}
					vitalsTracking = new VitalsTracking(profileid, vitals);
					return true;
				} catch (Exception e) {
					Report.error(e);
					return false;
				}
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					mVitals = vitals;
					mVitalsTracking = vitalsTracking;
					if (action.equals(Intent.ACTION_EDIT)) {
						initEdit();
					} else {
						initInsert();
					}
					// Reading the just-filled widgets back makes mVitals match what the form shows
					// before mInitialized lets onResume and onPause exchange values with it.
					saveState();
					mInitialized = true;
					// Needed here because the first onResume usually runs before the load
					// finishes, when applyValues still does nothing.
					applyValues();
				} else {
					Toast.makeText(getActivity(), "DB Error", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}
			}
			
		}.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Repaints the form from mVitals after a pause; a no-op until loading has completed.
		applyValues();
	}
	
	private void applyValues() {
		if (mInitialized) {
			setTime(mVitals.time);
			initMeasurementValues();
			initSpinnerPosition();
			setVisibility();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mInitialized) {
			saveState();
		}
	}
	
	/**
	 * Copies spinner positions and the unit-specific measurement fields into mVitals. Only the
	 * text field for the currently preferred unit is read, and it is converted to the single unit
	 * mVitals stores. Pulse, blood pressure, oxygen and note are not held in mVitals; getValues
	 * reads them straight from their fields.
	 */
	private void saveState() {
		String s;
		Spinner s_daypart = (Spinner) getView().findViewById(R.id.daypart);
		Spinner s_daypartprefix = (Spinner) getView().findViewById(R.id.daypartprefix);
		Spinner s_exercise = (Spinner) getView().findViewById(R.id.exercise);
		Spinner s_pain = (Spinner) getView().findViewById(R.id.pain);
		mVitals.daypart = s_daypart.getSelectedItemPosition();
		mVitals.daypartprefix = s_daypartprefix.getSelectedItemPosition();
		mVitals.exercise = s_exercise.getSelectedItemPosition();
		// Pain spinner position 0 means no value (null); other positions are shifted down by one,
		// e.g. position 4 stores pain 3.
		mVitals.pain = s_pain.getSelectedItemPosition() == 0 ? null : Integer.valueOf(s_pain.getSelectedItemPosition() -1);
		
		// Reads the same unit field that setVisibility shows, so the hidden field's stale text is
		// ignored.
		if (mUnitMeasure.getPrefTemperature() == UnitMeasure.TEMPERATURE_CELCIUS) {
			s = ((EditText) getView().findViewById(R.id.temperature_celcius)).getText().toString();
			mVitals.temperature = UnitConversion.celciusFromStringCelcius(s);
		} else {
			s = ((EditText) getView().findViewById(R.id.temperature_fahrenheit)).getText().toString();
			mVitals.temperature = UnitConversion.celciusFromStringFahrenheit(s);
		}
		
		if (mUnitMeasure.getPrefWeight() == UnitMeasure.WEIGHT_KILO) {
			s = ((EditText) getView().findViewById(R.id.weight_kilo)).getText().toString();
			mVitals.weight = UnitConversion.kiloFromStringKilo(s);
		} else {
			s = ((EditText) getView().findViewById(R.id.weight_pound)).getText().toString();
			mVitals.weight = UnitConversion.kiloFromStringPound(s);
		}
		
		if (mUnitMeasure.getPrefGlucose() == UnitMeasure.GLUCOSE_MMOL) {
			s = ((EditText) getView().findViewById(R.id.glucose_mmol)).getText().toString();
			mVitals.glucose = UnitConversion.glucoseMmolFromStringGlucoseMmol(s);
		} else {
			s = ((EditText) getView().findViewById(R.id.glucose_mg)).getText().toString();
			mVitals.glucose = UnitConversion.glucoseMmolFromStringGlucoseMg(s);
		}
		
		if (mUnitMeasure.getPrefHba1c() == UnitMeasure.HBA1C_MMOL) {
			s = ((EditText) getView().findViewById(R.id.hba1c_mmol)).getText().toString();
			mVitals.hba1c = UnitConversion.hba1cMmolFromStringHba1cMmol(s);
		} else {
			s = ((EditText) getView().findViewById(R.id.hba1c_percent)).getText().toString();
			mVitals.hba1c = UnitConversion.hba1cMmolFromStringHba1cPercent(s);
		}
	}
	
	/**
	 * Shows or removes (GONE) each section according to the tracking flags. For sections with two
	 * units, exactly one unit wrapper is shown, matching the preference that saveState uses to
	 * pick which field to read.
	 */
	private void setVisibility() {
		ViewGroup wrap;
		// daypart
		wrap = (ViewGroup) getView().findViewById(R.id.wrap_daypart);
		if (mVitalsTracking.trackDaypart) {
			wrap.setVisibility(View.VISIBLE);
		} else {
			wrap.setVisibility(View.GONE);
		}
		
		// exercise
		wrap = (ViewGroup) getView().findViewById(R.id.wrap_exercise);
		if (mVitalsTracking.trackExercise) {
			wrap.setVisibility(View.VISIBLE);
		} else {
			wrap.setVisibility(View.GONE);
		}
		
		// pulse
		wrap = (ViewGroup) getView().findViewById(R.id.wrap_pulse);
		if (mVitalsTracking.trackPulse) {
			wrap.setVisibility(View.VISIBLE);
		} else {
			wrap.setVisibility(View.GONE);
		}

		// temperature
		wrap = (ViewGroup) getView().findViewById(R.id.wrap_temperature);
		if (mVitalsTracking.trackTemperature) {
			wrap.setVisibility(View.VISIBLE);
			if (mUnitMeasure.getPrefTemperature() == UnitMeasure.TEMPERATURE_CELCIUS) {
				getView().findViewById(R.id.wrap_temperature_celcius).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.wrap_temperature_fahrenheit).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.wrap_temperature_celcius).setVisibility(View.GONE);
				getView().findViewById(R.id.wrap_temperature_fahrenheit).setVisibility(View.VISIBLE);
			}
		} else {
			wrap.setVisibility(View.GONE);
		}
		
		// weight
		wrap = (ViewGroup) getView().findViewById(R.id.wrap_weight);
		if (mVitalsTracking.trackWeight) {
			wrap.setVisibility(View.VISIBLE);
			if (mUnitMeasure.getPrefWeight() == UnitMeasure.WEIGHT_KILO) {
				getView().findViewById(R.id.wrap_weight_kilo).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.wrap_weight_pound).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.wrap_weight_kilo).setVisibility(View.GONE);
				getView().findViewById(R.id.wrap_weight_pound).setVisibility(View.VISIBLE);
			}
		} else {
			wrap.setVisibility(View.GONE);
		}
		
		// glucose
		wrap = (ViewGroup) getView().findViewById(R.id.wrap_glucose);
		if (mVitalsTracking.trackGlucose) {
			wrap.setVisibility(View.VISIBLE);
			if (mUnitMeasure.getPrefGlucose() == UnitMeasure.GLUCOSE_MMOL) {
				getView().findViewById(R.id.wrap_glucose_mmol).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.wrap_glucose_mg).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.wrap_glucose_mmol).setVisibility(View.GONE);
				getView().findViewById(R.id.wrap_glucose_mg).setVisibility(View.VISIBLE);
			}
		} else {
			wrap.setVisibility(View.GONE);
		}
		
		// hba1c
		wrap = (ViewGroup) getView().findViewById(R.id.wrap_hba1c);
		if (mVitalsTracking.trackHba1c) {
			wrap.setVisibility(View.VISIBLE);
			if (mUnitMeasure.getPrefHba1c() == UnitMeasure.HBA1C_MMOL) {
				getView().findViewById(R.id.wrap_hba1c_mmol).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.wrap_hba1c_percent).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.wrap_hba1c_mmol).setVisibility(View.GONE);
				getView().findViewById(R.id.wrap_hba1c_percent).setVisibility(View.VISIBLE);
			}
		} else {
			wrap.setVisibility(View.GONE);
		}
		
		// pain
		wrap = (ViewGroup) getView().findViewById(R.id.wrap_pain);
		if (mVitalsTracking.trackPain) {
			wrap.setVisibility(View.VISIBLE);
		} else {
			wrap.setVisibility(View.GONE);
		}
		
		// bloodpressure
		wrap = (ViewGroup) getView().findViewById(R.id.wrap_bloodpressure);
		if (mVitalsTracking.trackBloodpressure) {
			wrap.setVisibility(View.VISIBLE);
		} else {
			wrap.setVisibility(View.GONE);
		}
		
		// oxygen
		wrap = (ViewGroup) getView().findViewById(R.id.wrap_oxygen);
		if (mVitalsTracking.trackOxygen) {
			wrap.setVisibility(View.VISIBLE);
		} else {
			wrap.setVisibility(View.GONE);
		}
	}

	/**
	 * Attaches adapters to the four spinners. Selections are later restored by position, so
	 * adapter order must match the stored codes.
	 */
	private void initSpinnerData() {
		Spinner s_daypart = (Spinner) getView().findViewById(R.id.daypart);
		Spinner s_daypartprefix = (Spinner) getView().findViewById(R.id.daypartprefix);
		Spinner s_exercise = (Spinner) getView().findViewById(R.id.exercise);
		Spinner s_pain = (Spinner) getView().findViewById(R.id.pain);
		
		s_daypart.setAdapter(LT.getDaypartDescription(getActivity()));
		s_daypart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long rowId) {
				// With no daypart the prefix spinner is hidden but keeps its space (INVISIBLE) and
				// is reset to position 0, so a prefix is never saved without a daypart.
				if (position == LT.DAYPART_UNDEFINED) {
					getView().findViewById(R.id.wrap_daypartprefix).setVisibility(View.INVISIBLE);
					((Spinner) getView().findViewById(R.id.daypartprefix)).setSelection(0);
				} else {
					getView().findViewById(R.id.wrap_daypartprefix).setVisibility(View.VISIBLE);
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		s_daypartprefix.setAdapter(LT.getDaypartprefixDescription(getActivity()));
		s_exercise.setAdapter(LT.getExerciseDescription(getActivity()));
		s_pain.setAdapter(LT.getPainAdapter(getActivity()));
	}
	
	/**
	 * Restores spinner positions from mVitals, the reverse of saveState.
	 */
	private void initSpinnerPosition() {
		Spinner s_daypart = (Spinner) getView().findViewById(R.id.daypart);
		Spinner s_daypartprefix = (Spinner) getView().findViewById(R.id.daypartprefix);
		Spinner s_exercise = (Spinner) getView().findViewById(R.id.exercise);
		Spinner s_pain = (Spinner) getView().findViewById(R.id.pain);
		
		s_daypart.setSelection(mVitals.daypart);
		s_daypartprefix.setSelection(mVitals.daypartprefix);
		s_exercise.setSelection(mVitals.exercise);
		// Reverse of the pain mapping in saveState: null goes to position 0, and a stored value p
		// goes to position p+1.
		s_pain.setSelection(mVitals.pain == null ? 0 : mVitals.pain.intValue()+1);
	}
	
	/**
	 * Fills both unit fields of each measurement from the stored value, so whichever unit is
	 * visible shows the same quantity. A null measurement leaves both fields as they are.
	 */
	private void initMeasurementValues() {
		if (mVitals.temperature != null) {
			((EditText) getView().findViewById(R.id.temperature_celcius)).setText(NumberFormatter.cleanFloatThree(mVitals.temperature));
			((EditText) getView().findViewById(R.id.temperature_fahrenheit)).setText(NumberFormatter.cleanFloatThree(UnitConversion.fahrenheitFromCelcius(mVitals.temperature)));			
		}
		if (mVitals.weight != null) {
			((EditText) getView().findViewById(R.id.weight_kilo)).setText(NumberFormatter.cleanFloatThree(mVitals.weight));
			((EditText) getView().findViewById(R.id.weight_pound)).setText(NumberFormatter.cleanFloatThree(UnitConversion.poundFromKilo(mVitals.weight)));
		}
		if (mVitals.glucose != null) {
			((EditText) getView().findViewById(R.id.glucose_mmol)).setText(NumberFormatter.cleanFloatThree(mVitals.glucose));
			((EditText) getView().findViewById(R.id.glucose_mg)).setText(NumberFormatter.cleanFloatThree(UnitConversion.glucoseMgFromGlucoseMmol(mVitals.glucose)));
		}
		if (mVitals.hba1c != null) {
			((EditText) getView().findViewById(R.id.hba1c_mmol)).setText(NumberFormatter.cleanFloatThree(mVitals.hba1c));
			((EditText) getView().findViewById(R.id.hba1c_percent)).setText(NumberFormatter.cleanFloatThree(UnitConversion.hba1cPercentFromHba1cMmol(mVitals.hba1c)));
		}
	}
	
	private void initButtons() {
		// The time button opens the date-time picker.
		getView().findViewById(R.id.btntime).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickVitalsTime(v);
			}
		});
	}
	
	/**
	 * Besides the shared repaint, this fills the fields that live only in their EditTexts (pulse,
	 * blood pressure, oxygen, note). applyValues never rewrites these, so they are set once here.
	 */
	private void initEdit() {
		setTime(mVitals.time);
		initMeasurementValues();
		initSpinnerPosition();
		((EditText) getView().findViewById(R.id.pulse)).setText(mVitals.pulse == null ? "" : mVitals.pulse.toString());
		((EditText) getView().findViewById(R.id.systolic)).setText(mVitals.systolic == null ? "" : mVitals.systolic.toString());
		((EditText) getView().findViewById(R.id.diastolic)).setText(mVitals.diastolic == null ? "" : mVitals.diastolic.toString());
		((EditText) getView().findViewById(R.id.oxygen)).setText(mVitals.oxygen == null ? "" : NumberFormatter.cleanFloatOne(mVitals.oxygen).toString());
		((EditText) getView().findViewById(R.id.note)).setText(mVitals.note);
	}
	
	private void initInsert() {
		// A new entry starts at the time from Clock.newStatic().
		setTime(Clock.newStatic());
		initMeasurementValues();
	}
	
	/**
	 * The only place mVitals.time changes; the button label and the record are updated together so
	 * they stay in step.
	 */
	private void setTime(long time) {
		String s = DateUtilStatic.getDateTime(time);
		((Button) getView().findViewById(R.id.btntime)).setText(s);
		mVitals.time = time;
	}

	public void clickVitalsTime(View view) {
		Bundle args = new Bundle();
		args.putString("title", "Set Time");
		// Passes the current time so the picker opens on it; setTargetFragment lets it deliver the
		// chosen time to onFragDateTimeSetStatic.
		args.putLong("time", mVitals.time);
		FragDateTimePickerStatic frag = FragDateTimePickerStatic.newInstance(args);
		frag.setTargetFragment(this, 0);
		frag.show(getFragmentManager(), "changetime");
	}
	
	
	public void save() {
		boolean error = false;
		// getValues runs saveState first, so the values reflect the form as it is now.
		ContentValues values = getValues();
		
		if (getActivity().getIntent().getAction().equals(Intent.ACTION_INSERT)) {
			try {
				// The count and the insert run in one transaction, so the duplicate check and the
				// write happen together.
				SDB.get().beginTransaction();
				// an entry with the same profile and time must not already exist
				Cursor c = SDB.get().rawQuery("select count(*) from vitals where userid=? and time=?", 
						new String[] { String.valueOf(singleprofileid), String.valueOf(DateUtilStatic.truncateSeconds(mVitals.time)) } );
				c.moveToFirst();
				int count = c.getInt(0);
				c.close();
				if (count == 0) {
					SDB.get().insert("vitals", null, values);
				} else {
					error = true;
				}
				// Reached in both branches; when a duplicate is found nothing was written. The
				// finally block ends the transaction even if the query throws.
				SDB.get().setTransactionSuccessful();
			} finally {
				SDB.get().endTransaction();
			}
			// On a duplicate the activity stays open so the user can pick another time.
			if (error) {
				alertTimeExists();
				return;
			}
			
		} else if (getActivity().getIntent().getAction().equals(Intent.ACTION_EDIT)) {
			// Updates the row by the intent's id; this path runs no duplicate-time check.
			long id = getActivity().getIntent().getLongExtra("id", -99);
			SDB.get().update("vitals", values, "_id = " + id, null);
		}
		// Also reached for actions other than INSERT and EDIT, which close without writing.
		getActivity().finish();
	}
	
	
	public void cancel(View view) {
		getActivity().finish();
	}
	
	/**
	 * Builds the row for insert or update. A measurement left empty or unparsable becomes an
	 * explicit SQL NULL via putNull, so an update clears any previous value instead of keeping it.
	 */
	public ContentValues getValues() {
		saveState();
		
		String s1 = ((EditText) getView().findViewById(R.id.pulse)).getText().toString();
		Integer pulse = NumberParser.parseIntegerOrNull(s1);
		
		String s2 = ((EditText) getView().findViewById(R.id.systolic)).getText().toString();
		Integer systolic = NumberParser.parseIntegerOrNull(s2);
		
		String s3 = ((EditText) getView().findViewById(R.id.diastolic)).getText().toString();
		Integer diastolic = NumberParser.parseIntegerOrNull(s3);
		
		String s4 = ((EditText) getView().findViewById(R.id.oxygen)).getText().toString();
		Float oxygen = NumberParser.parseFloatOrNull(s4);
		
		String note = ((EditText) getView().findViewById(R.id.note)).getText().toString();
		
		ContentValues values = new ContentValues();
		
		// Seconds are dropped so stored times match the duplicate-time query.
		values.put("time",  DateUtilStatic.truncateSeconds(mVitals.time));
		values.put("daypart",  mVitals.daypart);
		values.put("daypartprefix",  mVitals.daypartprefix);
		values.put("exercise",  mVitals.exercise);
		values.put("note",  note);
		if (mVitals.temperature == null) {
			values.putNull("temperature");
		} else {
			values.put("temperature",  mVitals.temperature);
		}
		// The profile id is written on update too, not only on insert.
		values.put("userid",  singleprofileid);

		if (pulse == null) {
			values.putNull("pulse");
		} else {
			values.put("pulse",  pulse);
		}
		if (mVitals.weight == null) {
			values.putNull("weight");
		} else {
			values.put("weight",  mVitals.weight);
		}
		if (mVitals.glucose == null) {
			values.putNull("glucose");
		} else {
			values.put("glucose",  mVitals.glucose);
		}
		if (mVitals.hba1c == null) {
			values.putNull("hba1c");
		} else {
			values.put("hba1c",  mVitals.hba1c);
		}
		if (mVitals.pain == null) {
			values.putNull("pain");
		} else {
			values.put("pain",  mVitals.pain);
		}
		if (systolic == null) {
			values.putNull("systolic");
		} else {
			values.put("systolic",  systolic);
		}
		if (diastolic == null) {
			values.putNull("diastolic");
		} else {
			values.put("diastolic",  diastolic);
		}
		if (oxygen == null) {
			values.putNull("oxygen");
		} else {
			values.put("oxygen",  oxygen);
		}
		
		return values;
	}

	@Override
	public void onFragDateTimeSetStatic(long time, Bundle args) {
		// Callback from the picker started in clickVitalsTime.
		setTime(time);
	}
	
	/**
	 * Shown when save finds an entry at the same time for this profile.
	 */
	private void alertTimeExists() {
		Bundle args = new Bundle();
		args.putString("title", "Duplicate Time");
		args.putString("message", "Change time and try again.");
		FragAlert frag = FragAlert.newInstance(args);
		frag.show(getFragmentManager(), "dialogAlert");
	}
	
	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu can run many times, so the Save item is added only when it is not
		// already in the menu.
		if (menu.findItem(R.id.ACTION_SAVE) == null) {
			MenuItem menuItem = menu.add(Menu.NONE, R.id.ACTION_SAVE, 0, "Save");
			menuItem.setIcon(R.drawable.content_save);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Save is handled here; other items go to the superclass.
		if (itemId == R.id.ACTION_SAVE) {
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
}
