/*
 * Turns stored vital readings into display pieces: a time of day as a string, a day part joined
 * with its prefix from lookup tables, and an exercise level wrapped in a FormattedVital.
 */
package com.rentadex.android.medhelper.vitals;

import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.UnitMeasure;

public class FormatVitals {
	UnitMeasure mUnitMeasure;

	public FormatVitals() {
		super();
		mUnitMeasure = new UnitMeasure();
	}


	public String formatTime(long time) {
		String outString = DateUtilStatic.intHourToString(DateUtilStatic.timeofday(time));
		return outString;
	}

	public String formatDaypart(int daypart, int daypartprefix) {

		String outString = "";

		// Index 0 means no day part was recorded, so an empty string is returned instead of
		// looking it up; other values index both description arrays directly.
		if (daypart == 0)
			return "";

		outString = LT.daypartDescription[daypart] +", " +  LT.daypartprefixDescription[daypartprefix];

		return outString;
	}

	public FormattedVital formatExercise(int exercise) {

		FormattedVital outFormattedVital;

		// With no exercise recorded, a label-only FormattedVital is returned, whose exists flag
		// stays false.
		if (exercise == 0) {
			outFormattedVital = new FormattedVital("Exercise");
			return outFormattedVital;
		}

		String exerciseValue = LT.exerciseDescription[exercise];
		outFormattedVital = new FormattedVital("Exercise", "", exerciseValue);
		return outFormattedVital;

	}
}
