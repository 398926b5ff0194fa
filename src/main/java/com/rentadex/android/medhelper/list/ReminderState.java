/*
 * Holds a reminder's logged state: whether it is complete, the actual dosage as text, and the
 * actual time.
 */
package com.rentadex.android.medhelper.list;

//holds the state of a reminder
public class ReminderState {
    public boolean complete;
    public String actualdosage;
    public long actualtime;

    public ReminderState(boolean complete, String actualdosage, long actualtime) {
        this.actualdosage = actualdosage;
        this.actualtime = actualtime;
        this.complete = complete;
    }

}
