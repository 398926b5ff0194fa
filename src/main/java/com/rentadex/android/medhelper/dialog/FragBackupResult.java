/*
 * Reports the result of a backup from the error string kept by PrefUtil. An empty string counts as
 * success: the dialog shows the backup_completed text under the title "Backup". Any other string
 * is shown as it stands under "Backup Error".
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.PrefUtil;
import com.rentadex.android.medhelper.util.ThemeUtil;

public class FragBackupResult extends DialogFragment {

    public static FragBackupResult newInstance() {
        FragBackupResult frag = new FragBackupResult();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String error = new PrefUtil(getActivity()).getBackupError();
        AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }
        };
        String title = "Backup";
        // For example, an error of "" gives the title "Backup" and the backup_completed text,
        // while "disk full" gives the title "Backup Error" and the message "disk full".
        if (error.isEmpty()) {
            error = getString(R.string.backup_completed);
        } else {
            title = "Backup Error";
        }
        dialog.setTitle(title);
        dialog.setMessage(error);

        // The listener does nothing; the AlertDialog closes itself after the button is pressed.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return dialog;
    }
}
