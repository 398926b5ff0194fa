/*
 * Lets the user choose status and type filters for the prescription list with two spinners, and
 * stores them through FSPrescription. On first creation the spinners take the positions kept in
 * FSPrescription's preferences. OK saves the selected positions and calls the target's onConfirm
 * with null, and Cancel closes the dialog and changes nothing. The spinner references are kept in
 * fields between onCreateDialog and onClick.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.rentadex.android.medhelper.filtersort.FSPrescription;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;

public class FragFilterPrescription extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Both spinners are assigned in onCreateDialog and read in onClick, so onCreateDialog must
     * have run before a button is pressed.
     */
    Spinner filterStatus;
    Spinner filterType;
    Bundle data;

    public static FragFilterPrescription newInstance(Bundle data) {
        FragFilterPrescription frag = new FragFilterPrescription();
        frag.data = data;
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Bundle is written out here and put back at the start of onCreateDialog when the
        // fragment is recreated.
        outState.putBundle("data", data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            data = savedInstanceState.getBundle("data");
        }

        AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }
        };

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final ViewGroup view = (ViewGroup) factory.inflate(R.layout.dialog_filter_prescription, null);
        dialog.setView(view);
        dialog.setTitle("Filter List");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", this);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", this);

        filterStatus = (Spinner) view.findViewById(R.id.spinner_filter_status);
        filterType = (Spinner) view.findViewById(R.id.spinner_filter_type);

        if (savedInstanceState == null) {
            // The stored values are spinner positions, so a value of 1 selects the second entry;
            // on recreation this step is skipped, and the stored values do not overwrite the
            // spinners' current state.
            filterStatus.setSelection(FSPrescription.getFilterStatusPref());
            filterType.setSelection(FSPrescription.getFilterTypePref());
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Preferences are written before onConfirm, so the target sees the new values if it reads
        // them; the target must implement OnConfirmListener.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            FSPrescription.setFilterStatusPref(filterStatus.getSelectedItemPosition());
            FSPrescription.setFilterTypePref(filterType.getSelectedItemPosition());
            ((OnConfirmListener) getTargetFragment()).onConfirm(null);
        } else {
            // Cancel closes the dialog directly and leaves the stored filters and the target
            // untouched.
            dismiss();
        }
    }
}
