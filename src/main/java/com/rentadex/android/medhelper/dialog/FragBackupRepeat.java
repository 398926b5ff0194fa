/*
 * Tells the user the last backup failed, adding the error text from BackupRepeatUtil, and offers
 * two ways on. "Backup now" starts the ActionBackup activity. "Cancel" asks BackupRepeatUtil to
 * reset the stored error. The fragment keeps no state of its own and reads the error again each
 * time the dialog is created.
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
import com.rentadex.android.medhelper.util.BackupRepeatUtil;
import com.rentadex.android.medhelper.util.ThemeUtil;

public class FragBackupRepeat extends DialogFragment {

    public static FragBackupRepeat newInstance() {
        FragBackupRepeat frag = new FragBackupRepeat();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String error = BackupRepeatUtil.getBackupError(getActivity());

        AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }
        };
        // Kept in a final local so the anonymous click listeners can reach the activity.
        final Activity activity = getActivity();
        dialog.setTitle("Backup Error");
        // The error is added after a fixed sentence; an empty error leaves just that sentence.
        dialog.setMessage("The last backup is failed. " + error);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Backup now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(activity, ActionBackup.class));
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only Cancel resets the error; choosing "Backup now" leaves it in place.
                BackupRepeatUtil.resetBackupError(activity);
            }
        });

        return dialog;
    }
}
