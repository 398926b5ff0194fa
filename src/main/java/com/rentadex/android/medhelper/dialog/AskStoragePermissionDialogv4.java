package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.util.ThemeUtil;

/**
 * Support-fragment twin of AskStoragePermissionDialog with its own title. The message is kept in
 * the arguments, so a copy the system recreates shows it too; the listener lives only in a field.
 */
public class AskStoragePermissionDialogv4 extends DialogFragment {

  private DialogInterface.OnClickListener mListener;

  public static AskStoragePermissionDialogv4 newInstance() {
    AskStoragePermissionDialogv4 frag = new AskStoragePermissionDialogv4();
    frag.setArguments(new Bundle());
    return frag;
  }

  public AskStoragePermissionDialogv4 setListener(DialogInterface.OnClickListener listener){
    mListener = listener;
    return this;
  }

  public AskStoragePermissionDialogv4 setMessage(String message){
    getArguments().putString("message", message);
    return this;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = "Backup and Restore";
    AlertDialog dialog = new AlertDialog(getActivity(), ThemeUtil.getAlertTheme(getActivity())) {
      @Override
      protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
      }
    };
    // Set on the fragment rather than the dialog. Back presses and outside touches are ignored, so
    // OK is the only way out.
    setCancelable(false);
    dialog.setTitle(title);
    // A recreated copy has no listener; its OK then leaves the screen, as the callers' listeners do.
    dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", mListener != null ? mListener : new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        getActivity().onBackPressed();
      }
    });
    dialog.setMessage(getArguments().getString("message"));
    return dialog;
  }


}
