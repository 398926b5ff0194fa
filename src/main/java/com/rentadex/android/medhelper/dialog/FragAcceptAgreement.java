/*
 * Shows an agreement dialog and records whether the user accepts or declines it. The title and the
 * HTML message come from the Bundle given to newInstance. That Bundle is kept in a field and
 * written out in onSaveInstanceState, so onCreateDialog can rebuild the dialog after recreation.
 * The Accept and Decline buttons call accept() or decline(). Each saves a new AppData record with
 * an acceptance code and the agreement file's current length, then passes the fragment's tag to
 * the listener; decline() also saves a BackupSchedule with its state off.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rentadex.android.medhelper.listener.OnAcceptDeclineListener;
import com.rentadex.android.medhelper.model.AppData;
import com.rentadex.android.medhelper.model.BackupSchedule;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.AgreementFileUtil;
import com.rentadex.android.medhelper.util.ThemeUtil;

public class FragAcceptAgreement extends DialogFragment {
    /**
     * Set only by newInstance and never saved, so it is null after the system recreates the
     * fragment; the null checks in accept() and decline() then skip the callback.
     */
    private OnAcceptDeclineListener mOnAcceptListener;
    /**
     * Must hold a non-null "title" string, because onCreateDialog calls isEmpty on it, and a
     * "message" string holding the HTML body.
     */
    private Bundle data;

    public static FragAcceptAgreement newInstance(Bundle data,
                                                  OnAcceptDeclineListener listener) {
        FragAcceptAgreement frag;
        frag = new FragAcceptAgreement();
        frag.data = data;
        frag.mOnAcceptListener = listener;
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("data", data);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A recreated fragment starts with the field unset, so the saved copy is put back before
        // any key is read.
        if (savedInstanceState != null) {
            data = savedInstanceState.getBundle("data");
        }
        final String title = data.getString("title");
        final String message = data.getString("message");

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View view = factory.inflate(R.layout.dialog_textview, null, false);
        TextView html = (TextView) view.findViewById(R.id.agreement_text);
        // The two-argument fromHtml only exists from API 24 (N); older releases fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            html.setText(Html.fromHtml(message));
        }
        // Without a LinkMovementMethod, links in the HTML would be drawn but not clickable.
        html.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }
        };
        // An empty title leaves the dialog with the message only.
        if (!title.isEmpty()) {
            dialog.setTitle(title);
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                accept();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Decline", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                decline();
            }
        });
        dialog.setView(view);
        return dialog;
    }

    public void accept() {
        AppData mAppData = new AppData();
        // The current length of the agreement file is stored with the answer, in both accept() and
        // decline().
        long fileLength = AgreementFileUtil.getFileLength(getActivity(), getString(R.string.agreement_file_name));
        // Acceptance is stored as 1; decline() stores 2 in the same field.
        mAppData.acceptance_of_terms = 1;
        mAppData.agreement_file_length = fileLength;
        mAppData.save();

        if (mOnAcceptListener != null) {
            // The tag lets a host that shows several of these dialogs tell which one was answered.
            mOnAcceptListener.onAccept(getTag());
        }
    }

    public void decline() {
        AppData mAppData = new AppData();
        BackupSchedule mBackupSchedule = new BackupSchedule();
        long fileLength = AgreementFileUtil.getFileLength(getActivity(), getString(R.string.agreement_file_name));
        mAppData.acceptance_of_terms = 2;
        mAppData.agreement_file_length = fileLength;
        mAppData.save();

        // Declining the agreement also switches the backup schedule off before the listener hears
        // of it.
        mBackupSchedule.state = false;
        mBackupSchedule.save();

        if (mOnAcceptListener != null) {
            mOnAcceptListener.onDecline(getTag());
        }
    }
}
