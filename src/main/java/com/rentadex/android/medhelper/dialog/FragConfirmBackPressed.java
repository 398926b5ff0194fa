package com.rentadex.android.medhelper.dialog;

import android.os.Bundle;

import com.rentadex.android.medhelper.listener.ConfirmBackPressed;

/**
 * Asks before leaving an edit screen with "back". OK hands the answer to the activity, which
 * implements ConfirmBackPressed; Cancel only dismisses.
 */
public class FragConfirmBackPressed extends FragConfirm {

    public static FragConfirmBackPressed newInstance(Bundle args) {
        FragConfirmBackPressed frag = new FragConfirmBackPressed();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void onOk() {
        ((ConfirmBackPressed) getActivity()).onConfirmBackPressed();
    }
}
