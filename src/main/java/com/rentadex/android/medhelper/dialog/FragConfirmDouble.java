package com.rentadex.android.medhelper.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.rentadex.android.medhelper.listener.OnConfirmListener;

/**
 * A two-step confirmation for deletions that take other data with them. OK on the first step
 * opens a second FragConfirm under the same tag, and only its OK reaches the listener.
 */
public class FragConfirmDouble extends FragConfirm {

    public static FragConfirmDouble newInstance(Bundle args, OnConfirmListener listener) {
        FragConfirmDouble frag = new FragConfirmDouble();
        frag.setArguments(args);
        frag.setListener(listener);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Not every caller gives a title.
        if (getArguments().getString("title") == null) {
            dialog.setTitle("Confirm Deletion");
        }
        return dialog;
    }

    @Override
    protected void onOk() {
        Bundle args = new Bundle();
        args.putString("title", "Are you sure?");
        args.putString("message", "This cannot be undone.");
        FragConfirm.newInstance(args, getListener()).show(getFragmentManager(), getTag());
    }
}
