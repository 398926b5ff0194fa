/*
 * Password prompt whose caller bundle lives in a plain field: newInstance sets it,
 * onSaveInstanceState writes it under "data", and onCreateDialog reads it back after recreation
 * before using its "title". Both buttons share one onClick, which on OK passes the typed text and
 * the bundle's "action" to the target fragment.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentadex.android.medhelper.listener.OnPasswordSetListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;

/**
 * Asks for the account password and returns it, with the "action" of its data, to the target
 * fragment when OK is pressed.
 */
public class FragPassword extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Set only by newInstance or from the saved state; it is not stored in the fragment arguments,
     * so onSaveInstanceState is what keeps it through recreation.
     */
    Bundle data;

    public static FragPassword newInstance(Bundle data) {
        FragPassword frag = new FragPassword();
        frag.data = data;
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("data", data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment is built without newInstance, so data is null here until the saved
        // copy is read back.
        if (savedInstanceState != null) {
            data = savedInstanceState.getBundle("data");
        }
        String title = data.getString("title");

        AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }
        };

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final ViewGroup view = (ViewGroup) factory.inflate(R.layout.dialog_password, null);
        dialog.setView(view);
        dialog.setTitle(title);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", this);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", this);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The action is null when the caller gave none.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Looked up in the showing dialog, which holds the inflated dialog_password view; the
            // target fragment must implement OnPasswordSetListener or the cast below throws.
            TextView mPasswordEditText = (TextView) this.getDialog().findViewById(R.id.password);
            String password = mPasswordEditText.getText().toString();
            ((OnPasswordSetListener) getTargetFragment()).onPasswordSet(password, data.getString("action"));
        } else {
            dismiss();
        }
    }
}
