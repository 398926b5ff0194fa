/*
 * Shows a combined date and time picker for the "time" argument, read in UTC, with the "title"
 * argument as its title. When the user confirms, DateUtilStatic turns the chosen fields back into
 * milliseconds. The result goes to the target fragment together with the original argument Bundle,
 * so one target can serve several fields.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.listener.OnFragDateTimeSetStaticListener;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.ThemeUtil;

import java.util.Calendar;
import java.util.TimeZone;

import net.simonvt.app.DateTimePickerDialog;

public class FragDateTimePickerStatic extends DialogFragment implements
        net.simonvt.app.DateTimePickerDialog.OnDateTimeSetListener {

    /**
     * Filled in onCreateDialog and returned unchanged through onFragDateTimeSetStatic, so the
     * target gets its own keys back.
     */
    Bundle mBundle;

    public static FragDateTimePickerStatic newInstance(Bundle data) {
        FragDateTimePickerStatic mFragDateTimePickerStatic = new FragDateTimePickerStatic();
        mFragDateTimePickerStatic.setArguments(data);
        return mFragDateTimePickerStatic;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mBundle = getArguments();
        String title = getArguments().getString("title");
        long date = getArguments().getLong("time");
        Calendar cal = Calendar.getInstance();
        // Reading in UTC makes the picker show the stored wall-clock value in any device zone; for
        // example, 0 ms shows 1 January 1970 at 00:00.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The picker's 12- or 24-hour mode follows DateUtilStatic.is24hour.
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
        // DateUtilStatic turns the picked fields into milliseconds; the target must implement
        // OnFragDateTimeSetStaticListener, or the cast below throws.
        long mills = DateUtilStatic.datetimePickerToMillis(year, month, day, hour, minute);
        ((OnFragDateTimeSetStaticListener) getTargetFragment()).onFragDateTimeSetStatic(mills, mBundle);
    }
}
