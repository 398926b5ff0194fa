/*
 * Holds which vital types a profile records, one flag per type. The constructor reads the flags
 * from the profile's row in the user table, then forces on any type that already has data in the
 * given vitals record, so an existing value never ends up hidden. The field defaults of true only
 * apply until the constructor overwrites them.
 */
package com.rentadex.android.medhelper.vitals;

import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.model.Vitals;

public class VitalsTracking {

	public boolean trackDaypart = true;
	public boolean trackExercise = true;
	public boolean trackTemperature = true;
	public boolean trackPulse = true;
	public boolean trackWeight = true;
	public boolean trackGlucose = true;
	public boolean trackHba1c = true;
	public boolean trackPain = true;
	public boolean trackBloodpressure = true;
	public boolean trackOxygen = true;

	// loads the profile's tracking settings; values already present in the
	// given vitals are always tracked
	public VitalsTracking(long userid, Vitals vitals) {

		Cursor personCursor;

		personCursor = SDB
				.get()
				.rawQuery(
						"select trackdaypart, trackexercise, tracktemperature, trackpulse, trackweight, trackglucose, trackhba1c, trackpain, trackbloodpressure, trackoxygen from user where _id = "
								+ userid, null);
		// Expects a user row with this id to exist; the reads below assume the cursor is
		// positioned on that row.
		personCursor.moveToFirst();

		// Column indices follow the select list order, and any nonzero integer counts as tracked,
		// so 0 is off and 1 or 2 are on.
		this.trackDaypart = personCursor.getInt(0) != 0;
		this.trackExercise = personCursor.getInt(1) != 0;
		this.trackTemperature = personCursor.getInt(2) != 0;
		this.trackPulse = personCursor.getInt(3) != 0;
		this.trackWeight = personCursor.getInt(4) != 0;
		this.trackGlucose = personCursor.getInt(5) != 0;
		this.trackHba1c = personCursor.getInt(6) != 0;
		this.trackPain = personCursor.getInt(7) != 0;
		this.trackBloodpressure = personCursor.getInt(8) != 0;
		this.trackOxygen = personCursor.getInt(9) != 0;

		if (vitals != null) {

			// Day part and exercise are ints where 0 means none recorded, while the other vitals
			// use null for absent.
			if (vitals.daypart >0)
				this.trackDaypart= true;
			if (vitals.exercise >0)
				this.trackExercise= true;
			if (vitals.temperature != null)
				this.trackTemperature= true;
			if (vitals.pulse != null)
				this.trackPulse= true;
			if (vitals.weight != null)
				this.trackWeight= true;
			if (vitals.glucose != null)
				this.trackGlucose= true;
			if (vitals.hba1c != null)
				this.trackHba1c= true;
			if (vitals.pain != null)
				this.trackPain= true;
			// Either half of a blood pressure reading is enough to enable blood pressure tracking.
			if (vitals.systolic != null || vitals.diastolic != null)
				this.trackBloodpressure= true;
			if (vitals.oxygen != null)
				this.trackOxygen= true;

		}
		
		
		// The cursor is closed only after all columns have been read.
		personCursor.close();



	}

}
