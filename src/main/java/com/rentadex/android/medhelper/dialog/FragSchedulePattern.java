package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.listener.OnDlgItemSelectedListener;
import com.rentadex.android.medhelper.util.ThemeUtil;

/**
 * Single-choice list of backup schedule patterns. The chosen pattern id and the fragment tag go to
 * the listener.
 */
public class FragSchedulePattern extends DialogFragment {
    /**
     * Index i is pattern id i, as stored in BackupSchedule.schedulepattern: 0 daily, 1 monthly,
     * 2 weekly, 3 off.
     */
    public static final String[] schedulePatterns = {"Daily", "Monthly", "Weekly", "Off"};
    OnDlgItemSelectedListener onDlgItemSelectedListener;
    int selectedId;

    public static FragSchedulePattern newInstance(int selectedId,
                                                  OnDlgItemSelectedListener onDlgItemSelectedListener) {
        FragSchedulePattern mFragSchedulePattern = new FragSchedulePattern();
        mFragSchedulePattern.selectedId = selectedId;
        mFragSchedulePattern.onDlgItemSelectedListener = onDlgItemSelectedListener;
        return mFragSchedulePattern;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String tag = getTag();
        return new AlertDialog.Builder(getActivity(), ThemeUtil.getAlertTheme(getActivity()))
                .setCancelable(true)
                .setTitle("Choose a backup schedule")
                .setSingleChoiceItems(schedulePatterns, selectedId,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int position) {
                                // The position is the pattern id.
                                if (onDlgItemSelectedListener != null)
                                    onDlgItemSelectedListener.OnItemSelected(
                                            position, tag);
                                dialog.dismiss();
                            }
                        }).create();
    }

    /**
     * Maps 0..3 to pattern names. Any other value returns an empty string.
     */
    public static String getSchedulePattern(int i) {
        if (i >= 0 && i < schedulePatterns.length)
            return schedulePatterns[i];
        return "";
    }
}
