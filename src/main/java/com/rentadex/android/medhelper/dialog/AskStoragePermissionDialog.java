/*
 * Shows a themed alert with a fixed title, the message from setMessage and one OK button that
 * calls the listener from setListener. Both setters return the fragment so they can be chained
 * after newInstance. Both must run before the dialog is created, because onCreateDialog reads the
 * fields only then, and the values live only in fields rather than in the fragment's arguments.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.rentadex.android.medhelper.util.ThemeUtil;

public class AskStoragePermissionDialog extends DialogFragment {

  private DialogInterface.OnClickListener mListener;
  private String mMessage;

  public static AskStoragePermissionDialog newInstance() {
    AskStoragePermissionDialog frag = new AskStoragePermissionDialog();
    return frag;
  }

  public AskStoragePermissionDialog setListener(DialogInterface.OnClickListener listener){
    mListener = listener;
    return this;
  }

  public AskStoragePermissionDialog setMessage(String message){
    mMessage = message;
    return this;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = "Ringtone";
    AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
      @Override
      protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
      }
    };
    dialog.setTitle(title);
    // Even with a null listener the OK button appears, and a click on it closes the dialog.
    dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", mListener);
    dialog.setMessage(mMessage);

    return dialog;
  }


}
