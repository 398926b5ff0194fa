/*
 * Shows a combined date and time picker set to the "time" argument, read in the device's default
 * time zone, with the "title" argument as its title. When the user confirms, DateUtilDynamic turns
 * the chosen fields back into milliseconds. The result goes to the target fragment together with
 * the original argument Bundle.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.listener.OnFragDateTimeSetDynamicListener;
import com.rentadex.android.medhelper.util.DateUtilDynamic;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.ThemeUtil;

import java.util.Calendar;

import net.simonvt.app.DateTimePickerDialog;

public class FragDateTimePickerDynamic extends DialogFragment
        implements net.simonvt.app.DateTimePickerDialog.OnDateTimeSetListener {

    /**
     * Holds the caller's arguments so onDateTimeSet can hand the whole Bundle back, which lets the
     * target tell which value was being edited.
     */
    Bundle mBundle;

    public static FragDateTimePickerDynamic newInstance(Bundle data) {
        FragDateTimePickerDynamic frag = new FragDateTimePickerDynamic();
        frag.setArguments(data);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mBundle = getArguments();
        String title = getArguments().getString("title");
        long date = getArguments().getLong("time");
        // No time zone is set, so the fields below are local wall-clock values in the device's
        // default zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The picker's 12- or 24-hour mode comes from DateUtilStatic.is24hour.
        boolean is24hour = DateUtilStatic.is24hour();

        AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }
        };
        dialog.setTitle(title);

        DateTimePickerDialog pickerDialog = new DateTimePickerDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity()),
                this, year, month, day, hour, minute, is24hour);
        // The returned picker gets the same title from the arguments.
        pickerDialog.setTitle(title);

        return pickerDialog;
    }

    @Override
    public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
        // DateUtilDynamic turns the picked local fields into milliseconds; the target must
        // implement OnFragDateTimeSetDynamicListener, or the cast below throws.
        long mills = DateUtilDynamic.datetimePickerToMillis(year, month, day, hour, minute);
        ((OnFragDateTimeSetDynamicListener) getTargetFragment()).onFragDateTimeSetDynamic(mills, mBundle);
    }
}
