/*
 * Shows a date picker set to a stored millisecond value read in UTC, and sends the chosen date to
 * the target fragment. newInstance puts the date and a resid int into the arguments, which survive
 * recreation. onDateSet passes resid back with the chosen year, month and day, so the target can
 * tell which field was picked. If building the picker throws, the date is passed through
 * DateUtilStatic.yearLessThan2035 and the picker is built a second time.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.listener.OnFragDateSetStaticListener;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.ThemeUtil;

import java.util.Calendar;
import java.util.TimeZone;

import net.simonvt.app.DatePickerDialog;
import net.simonvt.widget.DatePicker;

public class FragDatePickerStatic extends DialogFragment implements net.simonvt.app.DatePickerDialog.OnDateSetListener {

    /**
     * date is milliseconds since the epoch, read as UTC; resid is an int the target gets back
     * unchanged in onFragDateStaticSet.
     */
    public static FragDatePickerStatic newInstance(long date, int resid) {
        FragDatePickerStatic mFragDatePickerStatic;

        mFragDatePickerStatic = new FragDatePickerStatic();

        Bundle args = new Bundle();
        args.putLong("date", date);
        args.putInt("resid", resid);
        mFragDatePickerStatic.setArguments(args);

        return mFragDatePickerStatic;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int year, month, day;
        Calendar cal;

        long date = getArguments().getLong("date");
        // set the calendar to the stored date in UTC
        cal = Calendar.getInstance();
        // Reading in UTC keeps the shown day equal to the stored day in any device zone; for
        // example, 0 ms shows 1 January 1970 even where local time is still 31 December.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(date);
        // get day, month, year
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), and it is passed to the picker as it
        // stands.
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog pickerDialog;
        // display date picker dialog in static format
        try {
            pickerDialog = new net.simonvt.app.DatePickerDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity()), this, year, month, day);
        }
        // if the picker rejects the date, retry with the year limited to before 2035
        catch (Exception e) {
            // A second exception, thrown by the constructor below, is not caught and leaves
            // onCreateDialog.
            date = DateUtilStatic.yearLessThan2035(date);
            cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(date);
            // get day, month, year
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            pickerDialog = new net.simonvt.app.DatePickerDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity()), this, year, month, day);
        }

        return pickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The target fragment must have been set with setTargetFragment and must implement
        // OnFragDateSetStaticListener, or the cast below throws.
        int resid = getArguments().getInt("resid");
        ((OnFragDateSetStaticListener) getTargetFragment()).onFragDateStaticSet(year, monthOfYear, dayOfMonth, resid);
    }
}
