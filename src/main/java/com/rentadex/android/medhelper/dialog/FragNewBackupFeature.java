/*
 * Builds a themed AlertDialog with fixed text and two buttons. Each button's listener writes its
 * answer through PrefUtil before the dialog closes, and the positive button then starts
 * ActionBackup.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.act2.ActionBackup;
import com.rentadex.android.medhelper.util.PrefUtil;
import com.rentadex.android.medhelper.util.ThemeUtil;

/**
 * Announces the backup feature to users who upgraded. Either answer is stored, so
 * NewBackupFeatureUtil.test does not show it again: 1 when the user opens the backup screen, 2
 * when the user closes the dialog.
 */
public class FragNewBackupFeature extends DialogFragment {

    /**
     * No arguments are set, because the title and message are fixed in onCreateDialog.
     */
    public static FragNewBackupFeature newInstance() {
        FragNewBackupFeature frag = new FragNewBackupFeature();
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
        // Kept in a final local so the anonymous listeners can use it, both as the Context for
        // PrefUtil and to start ActionBackup.
        final Activity activity = getActivity();
        dialog.setTitle("New: Backup");
        dialog.setMessage("Your data can now be backed up to the cloud and restored on any device.");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Set up backup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The value is written before startActivity, so it is stored even if opening the
                // backup screen throws.
                new PrefUtil(activity).setNewBackupFeature(1);
                activity.startActivity(new Intent(activity, ActionBackup.class));
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Back or a tap outside cancels the dialog without calling either listener, so
                // nothing is stored then.
                new PrefUtil(activity).setNewBackupFeature(2);
            }
        });
        return dialog;
    }
}
