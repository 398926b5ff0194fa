package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.listener.ConfirmBackPressed;
import com.rentadex.android.medhelper.util.ThemeUtil;

/**
 * Asks before leaving an edit screen with "back". OK hands the answer to the activity, which
 * implements ConfirmBackPressed; Cancel only dismisses.
 */
public class FragConfirmBackPressed extends DialogFragment {

    public static FragConfirmBackPressed newInstance(Bundle args) {
        FragConfirmBackPressed frag = new FragConfirmBackPressed();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }
        };
        dialog.setTitle(getArguments().getString("title"));
        dialog.setMessage(getArguments().getString("message"));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ConfirmBackPressed) getActivity()).onConfirmBackPressed();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return dialog;
    }
}
