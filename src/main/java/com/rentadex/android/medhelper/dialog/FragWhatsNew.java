/*
 * Shows a one-button dialog announcing that the app can now back up its data to the cloud and
 * restore it on another device. newInstance creates the fragment with no arguments, and
 * onCreateDialog builds an AlertDialog in the app's alert theme whose message starts with the app
 * name from the string resources.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;

/**
 * Tells what this version brings, once after an upgrade (WhatsNew.test decides).
 */
public class FragWhatsNew extends DialogFragment {

    public static FragWhatsNew newInstance() {
        FragWhatsNew frag = new FragWhatsNew();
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
        dialog.setTitle("What's New");
        dialog.setMessage(getString(R.string.app_name) + " has been updated. You can now back up your data to the cloud and restore it on a new device: see Tools > Backup.");
        // The listener does nothing on purpose: an AlertDialog button dismisses the dialog by
        // itself after its listener runs, so OK only closes it.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return dialog;
    }
}
