package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.util.ThemeUtil;

/**
 * Asks to confirm with the "title" and "message" of its arguments. OK gives the listener this
 * fragment's tag, so one listener can tell several confirmations apart; Cancel only dismisses.
 */
public class FragConfirm extends DialogFragment {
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }
        };
        dialog.setTitle(getArguments().getString("title"));
        dialog.setMessage(getArguments().getString("message"));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.onConfirm(getTag());
                }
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
