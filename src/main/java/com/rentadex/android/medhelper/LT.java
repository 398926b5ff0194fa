/*
 * Lookup tables for the app's pickers: integer codes for schedule patterns, schedule types,
 * inventory units, appointments, day parts, gender and exercise, each paired with labels and a
 * factory that wraps them in a spinner adapter. Most labels are fixed English strings, but
 * inventory names come from string resources loaded by initInventoryTypeMap. That method needs
 * Globo.app set and must run before getInventoryTypeAdapter, or that adapter has no rows. For the
 * array and list adapters a code equals its label's index, so a spinner position is the code; the
 * cursor adapters carry the code in the _id column instead.
 */
package com.rentadex.android.medhelper;

import android.content.Context;
import android.database.MatrixCursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ArrayAdapter;

import com.rentadex.android.medhelper.root.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LT {
	/**
	 * Indices 0 and 1 are both Sunday, so indices 1 to 7 match java.util.Calendar's day constants,
	 * SUNDAY = 1 through SATURDAY = 7.
	 */
	public static final String[] daysOfWeek = { "Sunday", "Sunday", "Monday",
			"Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday" };
	
	/**
	 * Access-level codes whose labels sit at the same indices in connectionRights at the end of
	 * the class.
	 */
	public static final int CONNECTION_READONLY=0;
	
	public static final int 	CONNECTION_READWRITE=1;
	
	public static final int PATTERN_DAILY = 0;
	public static final int PATTERN_MONTHLY = 1;
	public static final int PATTERN_DAYOFWEEK = 2;
	public static final int PATTERN_TURNOFF = 3;

	/**
	 * A HashMap, so its iteration order is not fixed; getSchedulePatternAdapter writes its rows in
	 * code order directly instead.
	 */
	public static Map<Integer, String> prescriptionPatternMap = new HashMap<Integer, String>();

	static {
		prescriptionPatternMap.put(PATTERN_DAILY, "Days");
		prescriptionPatternMap.put(PATTERN_MONTHLY, "Months");
		prescriptionPatternMap.put(PATTERN_DAYOFWEEK, "By Day of Week");
	}
	/**
	 * Indexed by the TYPE_ codes that follow: position 2, TYPE_SCHEDULEDASNEEDED, reads "Regular +
	 * as needed".
	 */
	public static List<String> scheduleTypeList = new ArrayList<String>();
	public static final int TYPE_SCHEDULED = 0;
	public static final int TYPE_ASNEEDED = 1;
	public static final int TYPE_SCHEDULEDASNEEDED = 2;

	static {
		scheduleTypeList.add("Regular");
		scheduleTypeList.add("Take as needed");
		scheduleTypeList.add("Regular + as needed");
	}
	public static final int INVENTORYTYPE_TABLETS = 0;
	public static final int INVENTORYTYPE_MG = 1;
	public static final int INVENTORYTYPE_ML = 2;
	public static final int INVENTORYTYPE_DROPS = 3;
	public static final int INVENTORYTYPE_APPLICATIONS = 4;
	public static final int INVENTORYTYPE_MCG = 5;
	public static final int INVENTORYTYPE_UNITS = 6;
	public static final int INVENTORYTYPE_PUFFS = 7;
	public static final int INVENTORYTYPE_SPRAYS = 8;
	public static final int INVENTORYTYPE_CAPSULES=9;
	public static final int INVENTORYTYPE_GRAMS=10;
	

	/**
	 * Insertion order is kept, so the picker lists capsules second, after tablets, although its
	 * code is 9; the map is empty until initInventoryTypeMap runs.
	 */
	public static Map<Integer, String> inventoryTypeMap = new LinkedHashMap<Integer, String>();


	/**
	 * Every label is read through Globo.app, so this must follow storing the Application there; a
	 * repeat call just replaces the same eleven values.
	 */
	public static void initInventoryTypeMap() {
		inventoryTypeMap.put(INVENTORYTYPE_TABLETS,
				Globo.app.getString(R.string.inventory_type_tablet));
		inventoryTypeMap.put(INVENTORYTYPE_CAPSULES,
				Globo.app.getString(R.string.inventory_type_capsule));
		inventoryTypeMap.put(INVENTORYTYPE_MG,
				Globo.app.getString(R.string.inventory_type_mg));
		inventoryTypeMap.put(INVENTORYTYPE_ML,
				Globo.app.getString(R.string.inventory_type_ml));
		inventoryTypeMap.put(INVENTORYTYPE_DROPS,
				Globo.app.getString(R.string.inventory_type_drops));
		inventoryTypeMap.put(INVENTORYTYPE_APPLICATIONS,
				Globo.app.getString(R.string.inventory_type_applications));
		inventoryTypeMap.put(INVENTORYTYPE_MCG,
				Globo.app.getString(R.string.inventory_type_mcg));
		inventoryTypeMap.put(INVENTORYTYPE_UNITS,
				Globo.app.getString(R.string.inventory_type_units));
		inventoryTypeMap.put(INVENTORYTYPE_PUFFS,
				Globo.app.getString(R.string.inventory_type_puffs));
		inventoryTypeMap.put(INVENTORYTYPE_SPRAYS,
				Globo.app.getString(R.string.inventory_type_sprays));
		inventoryTypeMap.put(INVENTORYTYPE_GRAMS,
				Globo.app.getString(R.string.inventory_type_grams));
	}

	public static SimpleCursorAdapter getInventoryTypeAdapter(Context context) {
		String[] columns = new String[] { "_id", "name" };
		// 12 is only the starting capacity for the eleven rows; the cursor grows if the map holds
		// more.
		MatrixCursor cursor = new MatrixCursor(columns, 12);
		for (Map.Entry<Integer, String> entry : inventoryTypeMap.entrySet()) {
			// The code goes in _id and the label in name, so a selection's item id is the code:
			// choosing capsules gives position 1 but id 9.
			cursor.newRow().add(entry.getKey()).add(entry.getValue());
		}

		String[] fromColumns = new String[] { "name" };
		// Only name is shown, in the single text view of the platform spinner layouts.
		int[] toViews = new int[] { android.R.id.text1 };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context,
				android.R.layout.simple_spinner_item, cursor, fromColumns,
				toViews);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public static SimpleCursorAdapter getSchedulePatternAdapter(Context context) {
		String[] columns = new String[] { "_id", "name" };
		MatrixCursor cursor = new MatrixCursor(columns, 5);
		// Here _id equals the row position, 0 to 2, which is what getSchdeulePatternPosition
		// returns.
		cursor.newRow().add(PATTERN_DAILY).add("Days");
		cursor.newRow().add(PATTERN_MONTHLY).add("Months");
		cursor.newRow().add(PATTERN_DAYOFWEEK).add("By Day of Week");

		String[] fromColumns = new String[] { "name" };
		int[] toViews = new int[] { android.R.id.text1 };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context,
				android.R.layout.simple_spinner_item, cursor, fromColumns,
				toViews);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Turns a pattern code into its row in the pattern adapter; any other value, PATTERN_TURNOFF
	 * (3) included, gives 0, the Days row.
	 */
	public static int getSchdeulePatternPosition(int pattern) {
		int position = 0;

		switch (pattern) {
		case PATTERN_DAILY:
			position = 0;
			break;
		case PATTERN_MONTHLY:
			position = 1;
			break;
		case PATTERN_DAYOFWEEK:
			position = 2;
			break;
		}

		return position;
	}

	/**
	 * Spinner position is the TYPE_ code, e.g. position 1 is TYPE_ASNEEDED.
	 */
	public static ArrayAdapter<String> getScheduleTypeAdapter(Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, LT.scheduleTypeList);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	// Appointments
	public static final int APPOINTMENTTYPE_DOCTOR = 0;
	public static final int APPOINTMENTTYPE_PHARMACY = 1;
	public static final int APPOINTMENTTYPE_OTHER = 2;

	public static List<String> appointmentTypeList = new ArrayList<String>();

	static {
		appointmentTypeList.add("Doctor");
		appointmentTypeList.add("Pharmacy");
		appointmentTypeList.add("Other");
	}

	/**
	 * Position 0 is APPOINTMENTTYPE_DOCTOR, 1 pharmacy, 2 other.
	 */
	public static ArrayAdapter<String> getAppointmentTypeAdapter(Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, LT.appointmentTypeList);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Filter codes 0 to 4 are the indices of appointmentFilterList.
	 */
	public static final int APPOINTMENT_FILTER_FUTURE = 0;
	public static final int APPOINTMENT_FILTER_TODAY = 1;
	public static final int APPOINTMENT_FILTER_TOMORROW = 2;
	public static final int APPOINTMENT_FILTER_PAST = 3;
	public static final int APPOINTMENT_FILTER_CUSTOM = 4;

	public static List<String> appointmentFilterList = new ArrayList<String>();

	static {
		appointmentFilterList.add("Future");
		appointmentFilterList.add("Today");
		appointmentFilterList.add("Tomorrow");
		appointmentFilterList.add("Past");
		appointmentFilterList.add("Custom");
	}

	public static ArrayAdapter<String> getAppointmentFilterAdapter(
			Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item,
				LT.appointmentFilterList);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	static final String[] timeDescription = { "Breakfast", "Lunch", "Dinner",
			"Bedtime" };

	/**
	 * No drop-down resource is set here, so ArrayAdapter uses the item layout for the drop-down
	 * too.
	 */
	public static ArrayAdapter<String> getTimeDescription(Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, timeDescription);

		return adapter;
	}

	/**
	 * These codes index daypartDescription directly: DAYPART_DINNER (5) reads "Dinner", and 0
	 * gives the blank label.
	 */
	public static final int DAYPART_UNDEFINED = 0;
	public static final int DAYPART_BREAKFAST = 1;
	public static final int DAYPART_SNACK1 = 2;
	public static final int DAYPART_LUNCH = 3;
	public static final int DAYPART_SNACK2 = 4;
	public static final int DAYPART_DINNER = 5;
	public static final int DAYPART_SNACK3 = 6;
	public static final int DAYPART_BEDTIME = 7;

	/**
	 * The blank first entry lets position 0 mean GENDER_UNDEFINED.
	 */
	public static final String[] genderDescription = { "", "Male", "Female" };

	public static ArrayAdapter<String> getGenderDescription(Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, genderDescription);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public static final int GENDER_UNDEFINED = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	/**
	 * Eight labels, one per DAYPART_ code 0 to 7, the last shortened to "Bed".
	 */
	static public final String[] daypartDescription = { "", "Breakfast",
			"Snack1", "Lunch", "Snack2", "Dinner", "Snack3", "Bed" };

	public static ArrayAdapter<String> getDaypartDescription(Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, daypartDescription);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Two entries only, at DAYPARTPREFIX_BEFORE (0) and DAYPARTPREFIX_AFTER (1), with no blank
	 * choice.
	 */
	static public final String[] daypartprefixDescription = { "Before",
			"After" };

	public static ArrayAdapter<String> getDaypartprefixDescription(
			Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, daypartprefixDescription);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public static final int DAYPARTPREFIX_BEFORE = 0;
	public static final int DAYPARTPREFIX_AFTER = 1;

	/**
	 * Blank at index 0 for EXERCISE_UNDEFINED, then During (1) and After (2).
	 */
	static public final String[] exerciseDescription = { "", "During", "After" };

	public static ArrayAdapter<String> getExerciseDescription(Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, exerciseDescription);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public static final int EXERCISE_UNDEFINED = 0;
	public static final int EXERCISE_DURING = 1;
	public static final int EXERCISE_AFTER = 2;

	/**
	 * Twelve rows: _id 0 has an empty label for no rating, and _id n from 1 to 11 shows score n -
	 * 1, so a score of 7 maps to id 8.
	 */
	public static SimpleCursorAdapter getPainAdapter(Context context) {
		String[] columns = new String[] { "_id", "name" };
		int[] toViews = new int[] { android.R.id.text1 };
		MatrixCursor cursor = new MatrixCursor(columns, 12);
		cursor.newRow().add(0).add("");
		cursor.newRow().add(1).add("0");
		cursor.newRow().add(2).add("1");
		cursor.newRow().add(3).add("2");
		cursor.newRow().add(4).add("3");
		cursor.newRow().add(5).add("4");
		cursor.newRow().add(6).add("5");
		cursor.newRow().add(7).add("6");
		cursor.newRow().add(8).add("7");
		cursor.newRow().add(9).add("8");
		cursor.newRow().add(10).add("9");
		cursor.newRow().add(11).add("10");

		String[] fromColumns = new String[] { "name" };
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context,
				android.R.layout.simple_spinner_item, cursor, fromColumns,
				toViews);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public static final long defaultEndDate = 2051291520000L;

	/**
	 * Labels at CONNECTION_READONLY (0) and CONNECTION_READWRITE (1).
	 */
	static final public String[] connectionRights = { "Read Only",
		"Read Write"};
}
