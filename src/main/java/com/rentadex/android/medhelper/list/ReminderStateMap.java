/*
 * HashMap of reminder states, keyed by a string that joins the prescription id and the scheduled
 * time with a dash.
 */
package com.rentadex.android.medhelper.list;

import java.util.HashMap;

public class ReminderStateMap extends HashMap<String, ReminderState> {
    private static final long serialVersionUID = -8055156834226753753L;

    //wrapper methods to access this more easily
    public ReminderState get(String prescriptionid, int scheduledtime) {
        // For example, ("12", 900) reads the key "12-900", the same key that put writes.
        return super.get(prescriptionid + "-" + scheduledtime);
    }

    public ReminderState put(String prescriptionid, int scheduledtime, ReminderState reminderstate) {
        return super.put(prescriptionid + "-" + scheduledtime, reminderstate);
    }
}
