/*
 * Asks for an email address in a dialog built from the dialog_email layout. The title and the
 * first value come from the Bundle given to newInstance. That Bundle is kept in a field and
 * written out in onSaveInstanceState, so it can be read again after recreation. The fragment
 * handles both buttons itself: OK sends the field's text to the target fragment, and Cancel closes
 * the dialog.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rentadex.android.medhelper.listener.OnEmailSetListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;

public class FragEmail extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Expected to hold the keys "title" and "email".
     */
    Bundle data;

    public static FragEmail newInstance(Bundle data) {
        FragEmail frag = new FragEmail();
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
        if (savedInstanceState != null) {
            // A recreated fragment starts with the field unset, so the saved copy is put back
            // before "title" is read.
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
        final ViewGroup view = (ViewGroup) factory.inflate(R.layout.dialog_email, null);
        dialog.setView(view);
        dialog.setTitle(title);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", this);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", this);

        // The field is filled only on first creation, so a recreated dialog is not reset to the
        // Bundle value.
        if (savedInstanceState == null) {
            EditText et = (EditText) view.findViewById(R.id.email);
            // Any exception while filling the field is ignored, and the field stays as the layout
            // left it.
            try {
                et.setText(data.getString("email"));
            } catch (Exception e) {
            }
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read from the live dialog so it includes the user's edits, and the target
        // must implement OnEmailSetListener.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // get the email
            TextView mEmailEditText = (TextView) this.getDialog().findViewById(R.id.email);
            String email = mEmailEditText.getText().toString();
            // send the email address back to the target fragment
            ((OnEmailSetListener) getTargetFragment()).onEmailSet(email);
        } else {
            // Cancel closes the dialog directly; after OK, the AlertDialog closes itself once the
            // click is handled.
            dismiss();
        }
    }
}
