package com.rentadex.android.medhelper.dialog;

import android.os.Bundle;

import com.rentadex.android.medhelper.listener.ConfirmHomePressed;

/**
 * Asks before leaving an edit screen with "home". OK hands the answer to the activity, which
 * implements ConfirmHomePressed; Cancel only dismisses.
 */
public class FragConfirmHomePressed extends FragConfirm {

    public static FragConfirmHomePressed newInstance(Bundle args) {
        FragConfirmHomePressed frag = new FragConfirmHomePressed();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void onOk() {
        ((ConfirmHomePressed) getActivity()).onConfirmHomePressed();
    }
}
