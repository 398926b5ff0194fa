/*
 * Holds one time slot's reminders for display: scheduled entries in map and as-needed entries in
 * asneeded, each ordered by its string key, along with the status fields that the setStatus
 * methods fill in. Either sort method copies both maps into the mapValues and asneededValues
 * arrays and sorts them. The sort puts the user first when profiles are shown, and otherwise sorts
 * by prescription and medication. The arrays stay null until a sort method runs, and they do not
 * follow later changes to the maps.
 */
package com.rentadex.android.medhelper.list;

import com.rentadex.android.profile.ProfileUtil;
import com.rentadex.android.sort.ReminderSortPrescriptionMedication;
import com.rentadex.android.sort.ReminderSortUserPrescriptionMedication;

import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeMap;

public class ReminderMap {
    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_NOTIFICATION_REMINDER = 1;
    public SortedMap<String, Reminder> map = new TreeMap<String, Reminder>();
    public SortedMap<String, Reminder> asneeded = new TreeMap<String, Reminder>();
    // remindermap status
    public int status = ReminderStatus.COMPLETE;
    public long timeofday;
    public long scheduledtime;
    public long actualtime;
    public boolean status_complete = false;
    public boolean status_overdue = false;
    boolean showProfiles = false;
    public Reminder[] mapValues;
    public Reminder[] asneededValues;

    /**
     * Whether profiles are shown is fixed once, here, from the user id passed in; notification
     * groups pass null.
     */
    public ReminderMap(long time, Long userid) {
        timeofday = time;
        showProfiles = ProfileUtil.getShowProfiles(userid);
    }

    public void SortPrescriptionMedication() {
        mapValues = this.map.values().toArray(new Reminder[this.map.values().size()]);
        asneededValues = this.asneeded.values().toArray(new Reminder[this.asneeded.values().size()]);
        if (showProfiles) {
            Arrays.sort(mapValues, new ReminderSortUserPrescriptionMedication());
            Arrays.sort(asneededValues, new ReminderSortUserPrescriptionMedication());
        } else {
            Arrays.sort(mapValues, new ReminderSortPrescriptionMedication());
            Arrays.sort(asneededValues, new ReminderSortPrescriptionMedication());
        }
    }

    public void SortMedicationOrPrescription() {
        mapValues = this.map.values().toArray(new Reminder[this.map.values().size()]);
        asneededValues = this.asneeded.values().toArray(new Reminder[this.asneeded.values().size()]);
        if (showProfiles) {
            Arrays.sort(mapValues, new ReminderSortUserPrescriptionMedication());
            Arrays.sort(asneededValues, new ReminderSortUserPrescriptionMedication());
        } else {
            Arrays.sort(mapValues, new ReminderSortPrescriptionMedication());
            Arrays.sort(asneededValues, new ReminderSortPrescriptionMedication());
        }
    }
}
