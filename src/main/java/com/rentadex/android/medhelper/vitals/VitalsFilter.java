package com.rentadex.android.medhelper.vitals;

import android.content.Context;
import android.database.MatrixCursor;
import android.support.v4.widget.SimpleCursorAdapter;

// filter for vitals list
public class VitalsFilter {

	/**
	 * These ids go into the _id column of the filter cursor and are matched by getPosition, so
	 * their values must stay fixed.
	 */
	public static final int showAll = 0;
	public static final int showTemperature = 1; // do not change, messes up cursor
	public static final int showPulse = 2; // do not change, messes up cursor
	public static final int showWeight = 3; // do not change, messes up cursor
	public static final int showGlucose = 4; // do not change, messes up cursor
	public static final int showHba1c = 5; // do not change, messes up cursor
	public static final int showPain = 6; // do not change, messes up cursor
	public static final int showBloodpressure = 7; // do not change, messes up cursor
	public static final int showOxygen = 8; // do not change, messes up cursor
	public static final int showNote = 9; // do not change, messes up cursor
	public VitalsTracking mVitalsTracking;
	MatrixCursor patternCursor;

	public VitalsFilter(VitalsTracking vitalsTracking) {
		mVitalsTracking = vitalsTracking;
	}

	public SimpleCursorAdapter getFilterAdapter(Context context) {
		String[] filtercolumns = new String[] { "_id", "name", };

		// Row order sets spinner positions. All is always position 0 and Note is always last. Each
		// tracked vital appears between them only when enabled, with Pulse before Temperature.
		patternCursor = new MatrixCursor(filtercolumns, 1);
		patternCursor.newRow().add(VitalsFilter.showAll).add("All");

		if (mVitalsTracking.trackPulse)
			patternCursor.newRow().add(VitalsFilter.showPulse).add("Pulse");

		if (mVitalsTracking.trackTemperature)
			patternCursor.newRow().add(VitalsFilter.showTemperature)
					.add("Temperature");

		if (mVitalsTracking.trackWeight)
			patternCursor.newRow().add(VitalsFilter.showWeight).add("Weight");

		if (mVitalsTracking.trackGlucose)
			patternCursor.newRow().add(VitalsFilter.showGlucose).add("Glucose");

		if (mVitalsTracking.trackHba1c)
			patternCursor.newRow().add(VitalsFilter.showHba1c).add("HbA1c");

		if (mVitalsTracking.trackPain)
			patternCursor.newRow().add(VitalsFilter.showPain).add("Pain");

		if (mVitalsTracking.trackBloodpressure)
			patternCursor.newRow()
					.add(VitalsFilter.showBloodpressure)
					.add("Blood Pressure");

		if (mVitalsTracking.trackOxygen)
			patternCursor.newRow().add(VitalsFilter.showOxygen).add("Oxygen");

		patternCursor.newRow().add(VitalsFilter.showNote).add("Note");

		String[] filterFromColumns = { "name" };

		int[] filterToViews = { android.R.id.text1 };

		SimpleCursorAdapter filterAdapter = new SimpleCursorAdapter(context,
				android.R.layout.simple_spinner_item, patternCursor,
				filterFromColumns, filterToViews, 0);
		filterAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return filterAdapter;
	}

	/**
	 * Returns the spinner position for a filter id, or 0 (All) when no row matches.
	 * getFilterAdapter must run first, since patternCursor is built there.
	 */
	public int getPosition(long filterId) {
		// move cursor to start, use moveToNext in search routine, if no match
		// left on purpose
		// database key _id in 0 position
		patternCursor.moveToFirst();
		// Calling moveToNext after moveToFirst starts the search at row 1, so row 0 (All) is never
		// compared and is reached only through the fallback.
		while (patternCursor.moveToNext()) {

			if (patternCursor.getLong(0) == filterId)
				return patternCursor.getPosition();

		}

		// getting here means could not find filter
		return 0;
	}

}
