/*
 * Orders reminders by prescription name, then by medication name, both ignoring case.
 */
package com.rentadex.android.sort;

import com.rentadex.android.medhelper.list.Reminder;

import java.util.Comparator;

public class ReminderSortPrescriptionMedication  implements Comparator<Reminder> {

	@Override
	public int compare(Reminder a1, Reminder a2) {

		// Both names must be non-null since compareToIgnoreCase is called on them.
		int compareVal = a1.prescriptionname.compareToIgnoreCase(a2.prescriptionname);
		
		if (compareVal != 0)
			return compareVal;
		
		compareVal = a1.medicationname.compareToIgnoreCase(a2.medicationname);
		
		if (compareVal != 0)
			return compareVal;
		
		return 0;
	}
	
}
