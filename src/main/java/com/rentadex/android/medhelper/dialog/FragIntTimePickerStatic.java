package com.rentadex.android.medhelper.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.rentadex.android.medhelper.listener.OnFragIntTimeSetStaticListener;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.ThemeUtil;

/**
 * Time-of-day picker for a time held as minutes after midnight in the "hours" argument. The picked
 * time goes back to the target fragment with the whole arguments bundle.
 */
public class FragIntTimePickerStatic extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static FragIntTimePickerStatic newInstance(Bundle data) {
        FragIntTimePickerStatic mFragIntTimePickerStatic = new FragIntTimePickerStatic();
        mFragIntTimePickerStatic.setArguments(data);
        return mFragIntTimePickerStatic;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // For example, 570 opens the picker at 9:30.
        int time = getArguments().getInt("hours");
        return new TimePickerDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity()), this,
                time / 60, time % 60, DateUtilStatic.is24hour());
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The target fragment must implement OnFragIntTimeSetStaticListener or the cast throws.
        ((OnFragIntTimeSetStaticListener) getTargetFragment()).onFragIntTimeSetStatic(hourOfDay, minute, getArguments());
    }
}
