/*
 * Lets the user pick cloud profiles from a multi-select list and download them. On the first
 * resume, fetchList asks CloudManager for the profile list in a busy task, turns the result into a
 * cursor and binds it through initList. onStop saves the checked rows and detaches the cursor, and
 * onStart rebinds it and checks those rows again. The Download menu item runs promptPassword,
 * which needs at least one selected profile before it opens FragPassword with this fragment as its
 * target. onPasswordSet builds the download post from the device identity and the selected uuids,
 * and download sends it and reloads the list on success.
 */
package com.rentadex.android.medhelper.frag;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.rentadex.android.medhelper.dialog.FragPassword;
import com.rentadex.android.medhelper.listener.OnPasswordSetListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.sync.adapter.DownloadProfileAdapter;
import com.rentadex.android.sync.client.AlertError;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.manager.CloudManager;
import com.rentadex.android.sync.manager.profiledownload.ProfileDownloadOkResult;
import com.rentadex.android.sync.manager.profiledownload.ProfileDownloadPost;
import com.rentadex.android.sync.manager.profilelistdownload.ProfileListDownloadOkResult;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import roboguice.inject.InjectView;

public class FragCSDownloadProfile extends BusyTaskFragment implements OnPasswordSetListener{
	
	/**
	 * Resolved by tag from the inflated layout, not by id.
	 */
	@InjectView(tag="list") ListView mListView;
	@Inject CloudManager mCloudManager;
	@Inject ClientId mClientId;
	
	/**
	 * Built from the last successful list download and null until one succeeds, so onStart and
	 * onStop use it to tell whether the list has ever been bound.
	 */
	Cursor mListCursor=null;
	/**
	 * Rebuilt on each getCheckedPositions call; onStart reapplies it after rebinding the adapter.
	 */
	Vector<Integer> mCheckedPositions;
	
	/**
	 * Makes the network fetch run on the first onResume only, not each time the fragment returns
	 * to the foreground.
	 */
	boolean mInitialized=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle("Cloud Profiles");
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View V = inflater.inflate(R.layout.frag_cs_download_profile, container, false);
		return V;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initButtons();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStop swapped the cursor out of the adapter, so a fresh adapter is bound here and the
		// saved rows are rechecked; for example, rows 0 and 2 saved in onStop are both checked
		// again.
		if (mListCursor!=null) {
			initList(); 	// init with new cursor
			for (Integer p : mCheckedPositions) {
				mListView.setItemChecked(p, true);
			}
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		if (!mInitialized) {
			mInitialized=true;
			fetchList();
		}
	}
	
	/**
	 * Detaches the current rows so the old list is not shown during the new fetch; fetchList
	 * closes the old cursor once a new one arrives.
	 */
	public void refreshList() {
		DownloadProfileAdapter adapter=((DownloadProfileAdapter)mListView.getAdapter());
		adapter.swapCursor(null);
		fetchList();
	}
	
	/**
	 * The SparseBooleanArray can keep positions mapped to false after a row is unchecked, so only
	 * true entries are kept. With no adapter the vector stays empty.
	 */
	private void getCheckedPositions() {
		mCheckedPositions=new Vector<Integer>();
		// save all the checked items
		if (mListView.getAdapter() != null) {
			SparseBooleanArray checkedValues=mListView.getCheckedItemPositions();
			for (int n=0; n<checkedValues.size(); n++) {
				int key=checkedValues.keyAt(n);
				boolean checked=checkedValues.valueAt(n);
				if (checked)
					mCheckedPositions.add(key);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The checked rows are saved before the cursor is detached, because without a cursor the
		// list view cannot report them. The cursor stays open in mListCursor for onStart.
		if (mListCursor!=null) {
			getCheckedPositions();
			DownloadProfileAdapter adapter=((DownloadProfileAdapter)mListView.getAdapter());
			adapter.swapCursor(null);
		}
	}
	
	private void fetchList() {
		// doInBackground always returns true, so onPostExecute decides on response.success rather
		// than on the Boolean.
		new BusyAsyncTask<Boolean>(this, BUSY.NONMODAL_CONTENT,true) {
			CloudManager cloudManager=mCloudManager;
			Response<ProfileListDownloadOkResult> response=new Response<ProfileListDownloadOkResult>(ProfileListDownloadOkResult.class);
			protected Boolean doInBackground() {
				try {
					response=cloudManager.profileListDownload();
				} catch (Exception e) {
					Report.error(e);
					// Turns a thrown exception into a failed network response, so onPostExecute
					// shows an error alert instead of reading a missing result.
					response.networkError();
				}
				return true;
			};
			protected void onPostExecute(Boolean result) {
				if (response.success) {
					// The old cursor is closed only once a new result is in hand; on failure the
					// current list stays as it is.
					if (mListCursor!=null) mListCursor.close();	// the list before a refresh
					mListCursor=DownloadProfileAdapter.generateCursor(response.result);
					initList();
				} else {
					AlertError.show(getActivity(),response.errorResult.errorcode);
				}
			};
		}.execute();
	}
	
	private void initList() {
		DownloadProfileAdapter adapter=new DownloadProfileAdapter(getActivity(), mListCursor);
		// Multiple choice mode is what makes getCheckedItemPositions report the selected rows.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(adapter);
		
	}
	
	private void checkCloud() {
		new BusyAsyncTask<Boolean>(this, BUSY.NONMODAL_CONTENT,true) {
			CloudManager cloudManager=mCloudManager;
			protected Boolean doInBackground() {
				try {
					cloudManager.checkBusy();
					return true;
				} catch (Exception e) {
					Report.error(e);
				}
				return false;
			};
			protected void onPostExecute(Boolean result) {
				if (!result) // otherwise logcat trace comes from exception above.
					throw new RuntimeException();
			};
		}.execute();
	}
	
	/**
	 * The check goes through getSelectedUuids, so rows that fail its column filter count as
	 * unselected; with none left, a toast is shown and no dialog opens.
	 */
	private void promptPassword() {
		// error check whether anything is checked!
		if (getSelectedUuids().size()==0) {
			// tell the user
			Toast.makeText(getActivity(), "No profiles selected.",Toast.LENGTH_SHORT).show();
			return;
		}
		
		Bundle args=new Bundle();
		args.putString("title", "Enter Password:");
		FragPassword dialog=FragPassword.newInstance(args);
		// This fragment is the dialog's target and implements OnPasswordSetListener, whose
		// onPasswordSet starts the download.
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "passworddialog");
	}
	
	/**
	 * Re-reads the checked rows, then moves the shared cursor to each one and keeps the string in
	 * column 3 only when the int in column 5 is non-zero. This moves mListCursor's position and
	 * requires the cursor to be non-null.
	 */
	private List<String> getSelectedUuids() {
		getCheckedPositions();
		List<String> v=new ArrayList<String>();
		for (int n=0; n<mCheckedPositions.size(); n++) {
			int i=mCheckedPositions.get(n);
			mListCursor.moveToPosition(i);
			if (mListCursor.getInt(5)!=0) {
				v.add(mListCursor.getString(3));
			}
		}
		return v;
	}
	
	/**
	 * The action argument is not used here; the selected uuids are read again when the password
	 * arrives.
	 */
	public void onPasswordSet(String password,String action) {
		ProfileDownloadPost post=new ProfileDownloadPost();
		post.accountlogin=            mClientId.getHardwareUsername();
		post.accountpassword=         password; 
		post.apiversion               ="1";
		post.hardwareserial           =mClientId.getHardwareSerial();
		post.hardwarekey              =mClientId.getHardwareKey();
		post.uuidlist                 =getSelectedUuids();
		download(post);
	}

	private void download(final ProfileDownloadPost post) {
		// A modal dark dialog covers the screen during the download, unlike the nonmodal busy
		// state used for the list fetch.
		new BusyAsyncTask<Boolean>(this, BUSY.MODAL_DARK_DIALOG,true) {
			CloudManager cloudManager=mCloudManager;
			Response<ProfileDownloadOkResult> response=new Response<ProfileDownloadOkResult>(ProfileDownloadOkResult.class);
			protected Boolean doInBackground() {
				try {
					response=cloudManager.profileDownload(post);
				} catch (Exception e) {
					e.printStackTrace();
					Report.error(e);
					response.networkError();
				}
				return true;
			};
			protected void onPostExecute(Boolean result) {
				if (response.success) {
					// On success the list is fetched again from the cloud.
					refreshList();
				} else {
					AlertError.show(getActivity(), response.errorResult.errorcode);
				}
			};
			
		}.execute();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu can run many times on the same menu, so the item is added only if
		// it is absent.
		if (menu.findItem(R.id.ACTION_DOWNLOAD) == null) {
			MenuItem downloadItem=menu.add(Menu.NONE, R.id.ACTION_DOWNLOAD, Menu.NONE, "Download");
			downloadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==R.id.ACTION_DOWNLOAD) {
			promptPassword();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initButtons() {
	}
	
}
