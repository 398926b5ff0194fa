/*
 * Shows a screen with Backup and Restore action-bar items, both of which require writable external
 * storage. Backup then sets a cloud-backup preference flag. Restore first asks for confirmation
 * and sets a cloud-restore flag in onConfirm. Either path starts Dashboard and ends the process
 * with System.exit(0). Write permission for external storage is requested once the activity is
 * created, and a denial on API 23 and up shows a dialog that leaves the screen.
 */
package com.rentadex.android.medhelper.frag;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.dialog.AskStoragePermissionDialogv4;
import com.rentadex.android.medhelper.dialog.FragAlert;
import com.rentadex.android.medhelper.dialog.FragConfirm;
import com.rentadex.android.medhelper.listener.OnConfirmListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.LocalBackupUtil;
import com.rentadex.android.medhelper.util.PrefUtil;
import com.rentadex.android.medhelper.util.RequestPermissionUtil;

public class FragActionBackup extends BaseFrag implements OnConfirmListener {
	/**
	 * Created in onCreate; only its backuppathnosdcard value is used, shown under the intro text.
	 */
	LocalBackupUtil bu;
	
	public FragActionBackup() {
		// Required empty public constructor
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setHasOptionsMenu(true);

		// LocalBackupUtil gets the application context. The next line needs the host to be an
		// AppCompatActivity with a support action bar; otherwise the cast or the title call fails.
		bu = new LocalBackupUtil(getActivity().getApplicationContext());

		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
		return inflater.inflate(R.layout.frag_action_backup, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		TextView tv = (TextView) getView().findViewById(R.id.TextView01);
		// Appends the backup path on a new line after the layout's own text. The view is freshly
		// inflated each time, so the path is added once per view.
		String s = tv.getText() + "\n" + bu.backuppathnosdcard;
		tv.setText(s);
		initButtons();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// Denials are handled in onRequestPermissionsResult, and results under any other request
		// code go to the superclass.
		if (!RequestPermissionUtil.checkPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			RequestPermissionUtil.requestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case RequestPermissionUtil.PERMISSION_REQUEST_CODE:
				// A dialog appears only for a denial on API 23 and up. A cancelled request
				// delivers empty results and is ignored here.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED &&
						Build.VERSION.SDK_INT >= 23) {
					// User denied access to write to external storage, get out
					int errorStringID = R.string.permission_denied;
					// When a rationale should be shown, the dialog uses the backup_and_restore
					// text instead of permission_denied. Tapping the dialog button leaves the
					// screen through onBackPressed.
					if (RequestPermissionUtil.shouldShowRequestPermissionRationale(getActivity(),
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						errorStringID = R.string.backup_and_restore;
					}
					AskStoragePermissionDialogv4.newInstance()
							.setMessage(getString(errorStringID))
							.setListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getActivity().onBackPressed();
								}
							})
							.show(getFragmentManager(), "permission");
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	private void initButtons(){
	}


    /* ****************************************** */
   /* handle result of menu item selection       */
  /* ****************************************** */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs each time the menu is prepared, so this lookup keeps the two
        // items from being added again.
        if (menu.findItem(R.id.ACTION_BACKUP) == null) {
            menu.add(0, R.id.ACTION_BACKUP, 0, "   Backup   ").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(0, R.id.ACTION_RESTORE, 0, "   Restore   ").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.ACTION_BACKUP) {
			backup();
			return true;
		} else if (id == R.id.ACTION_RESTORE) {
			restore();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Copies nothing itself: it records the request in a preference flag, starts Dashboard and
	 * ends the process. It returns early, with an alert shown, when storage is not writable.
	 */
	public void backup() {
		if (!externalWriteable()) {
			return;
		}

		try {
			SDB.get().beginTransaction();
			new PrefUtil(getActivity()).setCloudBackupFlag(true);
			getActivity().startActivity(new Intent(getActivity(), Dashboard.class));
			System.exit(0);
		} finally {
			SDB.get().endTransaction();
		}
	}
	public void restore() {
		// The storage check comes before the confirmation, so unusable storage never reaches the
		// dialog.
		if (!externalWriteable()) {
			return;
		}

		confirmRestore();
	}

	public void confirmRestore() {
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.backup_confirmimport));
		args.putString("message", getString(R.string.backup_confirmimportmessage));
		// This fragment is passed as the OnConfirmListener that receives onConfirm.
		FragConfirm frag = FragConfirm.newInstance(args, this);
		frag.show(getFragmentManager(), "confirm");
	}
	/* ****************************************** */
   /* Alert Dialog                               */
  /* ****************************************** */
	private void alertFileNotFound() {
		Bundle args = new Bundle();
		args.putString("title", getString(R.string.alert_filenotfound));
		args.putString("message", getString(R.string.alert_backupnotfound));
		FragAlert frag = FragAlert.newInstance(args);
		frag.show(getFragmentManager(), "dialogAlert");
	}

	private void alertNoExternal() {
		Bundle args = new Bundle();
		args.putString("title", "Backup Error");
		args.putString("message", "External storage unavailable.");
		FragAlert frag = FragAlert.newInstance(args);
		frag.show(getFragmentManager(), "dialogAlert");
	}

	/* ****************************************** */
   /* check filesystem to see if writable        */
  /* ****************************************** */
	private boolean externalWriteable() {
		// Only MEDIA_MOUNTED passes. MEDIA_MOUNTED_READ_ONLY sets available but not writeable, and
		// any other state sets neither; both cases show the no-storage alert and return false.
		boolean isMediaAvailable = false;
		boolean isMediaWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			isMediaAvailable = true;
			isMediaWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			isMediaAvailable = true;
			isMediaWriteable = false;
		}

		if (!isMediaAvailable || !isMediaWriteable) {
			alertNoExternal();
			return false;
		}
		return true;
	}
    /* ****************************************** */
   /* Callback for ConfirmDialog                 */
  /* ****************************************** */
	@Override
	public void onConfirm(String tag) {
		// The tag is not checked because confirmRestore opens this fragment's only confirmation
		// dialog. The sequence matches backup, but sets the restore flag.
		try {
			SDB.get().beginTransaction();
			new PrefUtil(getActivity()).setCloudRestoreFlag(true);
			getActivity().startActivity(new Intent(getActivity(), Dashboard.class));
			System.exit(0);
		} finally {
			SDB.get().endTransaction();
		}
	}
}
