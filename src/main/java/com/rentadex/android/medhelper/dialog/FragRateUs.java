/*
 * Rating prompt: a themed AlertDialog with three buttons, each passing the host activity to one
 * RateUs call that records the answer, with Rate Now then also opening the rating through
 * DashboardActions. It takes no arguments and keeps no state, so a recreated dialog is rebuilt the
 * same way.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.rentadex.android.medhelper.act.DashboardActions;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.RateUs;
import com.rentadex.android.medhelper.util.ThemeUtil;

/**
 * Asks for a rating. Rate Now and Never turn the prompt off for good; Later leaves it on, to be
 * asked again when RateUs.test next finds the delay passed.
 */
public class FragRateUs extends DialogFragment {

    /**
     * No arguments are set; the dialog's content comes only from resources and fixed strings.
     */
    public static FragRateUs newInstance() {
        FragRateUs frag = new FragRateUs();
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
        // Held in a final local so the anonymous click listeners can use it.
        final FragmentActivity activity = getActivity();
        // Title and message both read the app name from R.string.app_name rather than using fixed
        // text.
        dialog.setTitle("Rate " + getString(R.string.app_name));
        dialog.setMessage("If you find " + getString(R.string.app_name) + " useful, please take a moment to rate it.");
        // AlertDialog closes itself after any of these buttons is clicked, so no listener calls
        // dismiss.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Rate Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The answer is recorded first, before the rating screen is launched.
                RateUs.rateNow(activity);
                DashboardActions.launchRateUs(activity);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RateUs.rateLater(activity);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Never", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RateUs.rateNever(activity);
            }
        });
        return dialog;
    }
}
