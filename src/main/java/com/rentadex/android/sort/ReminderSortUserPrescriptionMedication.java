/*
 * Orders reminders by profile name, then prescription name, then medication name, each compared
 * ignoring case.
 */
package com.rentadex.android.sort;

import com.rentadex.android.medhelper.list.Reminder;

import java.util.Comparator;

public class ReminderSortUserPrescriptionMedication  implements Comparator<Reminder> {

	@Override
	public int compare(Reminder a1, Reminder a2) {
		
		int compareVal = a1.profilename.compareToIgnoreCase(a2.profilename);
		
		if (compareVal != 0)
			return compareVal;
		
		compareVal = a1.prescriptionname.compareToIgnoreCase(a2.prescriptionname);
		
		if (compareVal != 0)
			return compareVal;
		
		compareVal = a1.medicationname.compareToIgnoreCase(a2.medicationname);
		
		if (compareVal != 0)
			return compareVal;
		
		// Reminders matching on all three names compare equal, leaving their order to the sort.
		return 0;
	}
	
}
