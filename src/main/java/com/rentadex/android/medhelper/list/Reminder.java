package com.rentadex.android.medhelper.list;

import android.os.Bundle;

/**
 * One dose slot for a prescription. doselogid 0 means no dose has been logged for it yet.
 */
public class Reminder {
    public long doselogid = 0;
    //linked to prescription _id
    public long prescriptionid;
    //in minutes, ie. 900 = 3:00pm
    public int remindertime;
    //in milliseconds
    public long scheduledtime;

    //in milliseconds
    public long actualtime;

    //amount dosage
    public float scheduleddosage;
    //the final dosage after user adjustment
    public float actualdosage;
    public int inventorytype;
    //0 = scheduled, otherwise as needed
    public int scheduletype;
    //if a dose has been logged, this is set to 1 else 0
    public int complete;
    //This is just to display the name
    public String prescriptionname;
    public String medicationname;
    public String profilename;
    public long userid;

    public Bundle getBundle() {
        Bundle b = new Bundle();
        return b;
    }
}
