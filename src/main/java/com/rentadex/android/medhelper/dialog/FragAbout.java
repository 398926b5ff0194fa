/*
 * Builds the app's About dialog as a support DialogFragment. It shows the app name as the title,
 * the installed version name and the app clause text, with an OK button.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;

public class FragAbout extends DialogFragment {


    public static FragAbout newInstance() {
        FragAbout frag = new FragAbout();
        return frag;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PackageManager manager = getActivity().getPackageManager();

        // Stays empty when the package lookup fails, so the message still shows with a blank
        // version.
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
            }
        };

        dialog.setTitle(R.string.app_name);
        // The listener does nothing; the AlertDialog closes itself after the click.
        dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.setMessage("Version: " + version + " \n\n"
                + getActivity().getString(R.string.app_clause) + " \n\n");
        return dialog;
    }

}
