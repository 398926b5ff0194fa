package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.util.ThemeUtil;

/**
 * A two-step confirmation for deletions that take other data with them. OK on the first step
 * opens a second FragConfirm under the same tag, and only its OK reaches the listener.
 */
public class FragConfirmDouble extends DialogFragment {
    private OnConfirmListener mListener;

    public static FragConfirmDouble newInstance(Bundle args, OnConfirmListener listener) {
        FragConfirmDouble frag = new FragConfirmDouble();
        frag.setArguments(args);
        frag.mListener = listener;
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
        // Not every caller gives a title.
        String title = getArguments().getString("title");
        dialog.setTitle(title != null ? title : "Confirm Deletion");
        dialog.setMessage(getArguments().getString("message"));
        // Held in final locals so the anonymous click listener can use them.
        final FragmentManager fm = getFragmentManager();
        final String tag = getTag();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle args = new Bundle();
                args.putString("title", "Are you sure?");
                args.putString("message", "This cannot be undone.");
                FragConfirm.newInstance(args, mListener).show(fm, tag);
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
