package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rentadex.android.medhelper.listener.OnConfirmListener;

/**
 * Asks to confirm with the "title" and "message" of its arguments. OK gives the listener this
 * fragment's tag, so one listener can tell several confirmations apart; Cancel only dismisses.
 */
public class FragConfirm extends FragAlert {
    private OnConfirmListener mListener;

    /**
     * The listener is not restored when the system recreates the fragment, so OK checks it for
     * null.
     */
    public static FragConfirm newInstance(Bundle args, OnConfirmListener listener) {
        FragConfirm frag = new FragConfirm();
        frag.setArguments(args);
        frag.mListener = listener;
        return frag;
    }

    protected OnConfirmListener getListener() {
        return mListener;
    }

    protected void setListener(OnConfirmListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return dialog;
    }

    @Override
    protected void onOk() {
        if (mListener != null) {
            mListener.onConfirm(getTag());
        }
    }
}
