/*
 * Edits the rights of the cloud sync connection for one local profile, identified by the "id" long
 * extra of the launching intent. onCreate loads ProfileData in the background, then
 * editRequestTask fetches the connection, including the list of access rights and the current
 * rights id. On success the name, username and rights spinner are filled and mInitialized is set.
 * On failure the activity finishes with result code 1 and the error code. While initialized,
 * onPause writes the spinner choice into the stored response and onResume rebuilds the views from
 * it. Save asks for a password, and onPasswordSet submits the chosen rights, finishing the
 * activity on success.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.medhelper.dialog.FragPassword;
import com.rentadex.android.medhelper.listener.OnPasswordSetListener;
import com.rentadex.android.medhelper.model.ProfileData;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.sync.adapter.RightsAdapterProvider;
import com.rentadex.android.sync.client.AlertError;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.manager.CloudManager;
import com.rentadex.android.sync.manager.connectioneditrequest.ConnectionEditRequestOkResult;
import com.rentadex.android.sync.manager.connectioneditrequest.ConnectionEditRequestPost;
import com.rentadex.android.sync.manager.connectioneditsubmit.ConnectionEditSubmitOkResult;
import com.rentadex.android.sync.manager.connectioneditsubmit.ConnectionEditSubmitPost;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class FragCSEditConnection extends BusyTaskFragment implements OnPasswordSetListener {
	@InjectView(tag = "username") TextView mUsernameView;
	@InjectView(tag = "profilename") TextView mProfilenameView;
	@InjectView(tag="rights") Spinner mRightsView;
	
	@Inject ClientId mClientId;
	@Inject CloudManager mCloudManager;
	
	/**
	 * Local profile id from the launching intent; 0 when the extra is absent.
	 */
	long mProfileId;
	ProfileData mProfileData;
	/**
	 * Holds the available rights and the selected rights id; stashSpinners writes the user's
	 * choice back into it so the choice survives a pause and resume.
	 */
	Response<ConnectionEditRequestOkResult> mConnectionEditRequestResponse;
	/**
	 * Set only after editRequestTask succeeds; until then, pause and resume leave the views and
	 * the response untouched, since neither is ready.
	 */
	boolean mInitialized = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle("Syncing Profile");
		
		setHasOptionsMenu(true);
		
		mProfileId = getActivity().getIntent().getLongExtra("id", 0);
		
		// mInitialized is still false here, so this task's onPostExecute does nothing; loading
		// really starts with loadCreateDataTask, which chains into editRequestTask.
		loadRefreshDataTask();
		loadCreateDataTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View V = inflater.inflate(R.layout.frag_cs_edit_connection, container, false);
		return V;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		configFrag();
	}
	
	@Override
	public void onResume() {
		// Views are restored only after the first successful load, which the task chain started in
		// onCreate handles on its own.
		if (mInitialized) loadRefreshDataTask();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stores the spinner's current choice in the response before pausing, so the next
		// unstashData can reselect it.
		if (mInitialized) stashData();
	}
	
	private void stashData() {
		stashSpinners();
	}
	
	/**
	 * Does the same work as initAllData: text views from mProfileData, then the rights spinner
	 * from the stored response with its saved selection.
	 */
	private void unstashData() {
		populateConnection();
		attachAdapters();
	}
	
	private void initAllData() {
		populateConnection();
		attachAdapters();
	}

	/**
	 * Used when the background database load fails: a toast, then the host activity closes.
	 */
	private void abort(String message) {
		Toast.makeText(getActivity(), message,
				Toast.LENGTH_SHORT).show();
		getActivity().finish(); // destroy this activity.
	}
	
	/**
	 * The action string goes to the dialog in its args; onPasswordSet receives an action argument
	 * but does not branch on it.
	 */
	private void promptPassword(String action) {
		Bundle args = new Bundle();
		args.putString("title", "Enter Password:");
		args.putString("action", action);
		FragPassword dialog = FragPassword.newInstance(args);
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), "passworddialog");
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu.findItem(R.id.ACTION_SAVE) == null) {
			final MenuItem refreshItem = menu.add(Menu.NONE, R.id.ACTION_SAVE,
					Menu.NONE, "Save");
			refreshItem.setIcon(R.drawable.content_save);
			refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While isBusy reports true, every menu click is consumed and nothing else happens.
		if (isBusy()) return true;
		if (item.getItemId() == R.id.ACTION_SAVE) {
			clickActionSave();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void clickActionSave() {
		promptPassword("connectionEditSubmit");
	}
	
	/**
	 * Reads ProfileData in the background. On success it stores the data and chains
	 * editRequestTask, which needs its csuuid and cskey; on failure it aborts.
	 */
	public void loadCreateDataTask() {
		new BusyAsyncTask<Boolean>(this, BUSY.NONMODAL_CONTENT, true) {
			ProfileData profileData;
			Long profileId=mProfileId;
			
			protected Boolean doInBackground() {
				try {
					profileData = new ProfileData(profileId);
					return true;
				} catch (Exception e) {
					Report.error(e);
				}
				return false;
			};

			protected void onPostExecute(Boolean result) {
				if (result) {
					mProfileData=profileData;
					editRequestTask();
				} else {
					abort("DB Error Edit Connection");
				}
			};
		}.execute();
	}
	
	/**
	 * The background step just returns true; onPostExecute rebuilds the views from stashed state
	 * only when mInitialized is set.
	 */
	public void loadRefreshDataTask() {
		cleanupRefreshDBConnections();
		new BusyAsyncTask<Boolean>(this, BUSY.NONMODAL_CONTENT, true) {
			
			protected Boolean doInBackground() {
				try {
					return true;
				} catch (Exception e) {
					Report.error(e);
				}
				return false;
			};

			protected void onPostExecute(Boolean result) {
				if (result) {
					if (mInitialized) {
						unstashData();
						configViews();
					}
				} else {
					abort("DB Error Edit Connection");
				}
			};
		}.execute();
	}

	/**
	 * Needs mProfileData to be set, which is why it is only called from loadCreateDataTask's
	 * success path. The post carries the profile's cloud uuid and sync key together with the
	 * device identity.
	 */
	private void editRequestTask() {
		final ConnectionEditRequestPost connectionPost = new ConnectionEditRequestPost();
		connectionPost.accountlogin = mClientId.getHardwareUsername();
		connectionPost.apiversion = "1";
		connectionPost.hardwareserial = mClientId.getHardwareSerial();
		connectionPost.hardwarekey = mClientId.getHardwareKey();
		connectionPost.uuid = mProfileData.csuuid;
		connectionPost.synckey = mProfileData.cskey;

		new BusyAsyncTask<Boolean>(this, BUSY.NONMODAL_CONTENT, true) {
			CloudManager cloudManager = mCloudManager;
			ConnectionEditRequestPost post=connectionPost;
			Response<ConnectionEditRequestOkResult> response = new Response<ConnectionEditRequestOkResult>(
					ConnectionEditRequestOkResult.class);
			long profileid=mProfileId;

			protected Boolean doInBackground() {
				try {
					response = cloudManager.connectionEditRequest(post);
				} catch (Exception e) {
					Report.error(e);
					response.networkError();
				}
				return true;
			};

			protected void onPostExecute(Boolean result) {
				// Stored before the views are populated, because attachAdapters reads the rights
				// list and the selection from this field.
				mConnectionEditRequestResponse = response;
				if (response.success) {
					initAllData();
					configViews();
					// Set last, so pause stashing starts only after the spinner has its adapter.
					mInitialized=true;
				} else {
					// Failure ends the screen with result code 1 and an "errorcode" extra for the
					// calling activity.
					Intent intent=new Intent();
					intent.putExtra("errorcode", response.errorResult.errorcode);
					getActivity().setResult(1, intent);
					getActivity().finish();
				}
			};
		}.execute();
	}
	
	/**
	 * The local profile id is passed along with the post. Success closes the activity; failure
	 * shows an alert and keeps the screen open so the user can try again.
	 */
	private void editSubmitTask(final ConnectionEditSubmitPost post) {

		new BusyAsyncTask<Boolean>(this, BUSY.NONMODAL_CONTENT, true) {
			CloudManager cloudManager = mCloudManager;
			Response<ConnectionEditSubmitOkResult> response = new Response<ConnectionEditSubmitOkResult>(
					ConnectionEditSubmitOkResult.class);
			long profileid=mProfileId;
			protected Boolean doInBackground() {
				try {
					response = cloudManager.connectionEditSubmit(post,profileid);
				} catch (Exception e) {
					Report.error(e);
					response.networkError();
				}
				return true;
			};

			protected void onPostExecute(Boolean result) {
				if (response.success) {
					getActivity().finish();
				} else {
					AlertError.show(getActivity(), response.errorResult.errorcode);
				}
			};
		}.execute();
	}
	
	private void populateConnection() {
		mProfilenameView.setText(mProfileData.name);
		mUsernameView.setText(mProfileData.username);
	}
	
	/**
	 * The spinner is built from the response's rights list, and the entry whose id matches
	 * syncdevicerights (converted with Integer.valueOf) is selected. For example, with rights ids
	 * 1, 2 and 4 and syncdevicerights 2, the position of id 2 is selected.
	 */
	private void attachAdapters() {
		// rights
		RightsAdapterProvider provider=new RightsAdapterProvider(mConnectionEditRequestResponse.result.accessrights);
		mRightsView.setAdapter(provider.getAdapter(getActivity()));
		mRightsView.setSelection(provider.getPositionOfId(Integer.valueOf(mConnectionEditRequestResponse.result.syncdevicerights)));
		
	}
	
	private void stashSpinners() {
		// The selected item's id overwrites syncdevicerights, so the next attachAdapters selects
		// that item again.
		mConnectionEditRequestResponse.result.syncdevicerights = ((RightsAdapterProvider.Item)mRightsView.getSelectedItem()).id;
	}
	
	
	public void onPasswordSet(String password,String action) {
		ConnectionEditSubmitPost post=new ConnectionEditSubmitPost();
		post.accountlogin=mClientId.getHardwareUsername();
		post.accountpassword=password;
		post.apiversion="1"; 
		post.hardwareserial=mClientId.getHardwareSerial();
		post.hardwarekey=mClientId.getHardwareKey();
		post.uuid=mProfileData.csuuid; 
		post.synckey=mProfileData.cskey; 
		// The rights id is read straight from the spinner, not from the stashed response.
		post.syncdevicerights=((RightsAdapterProvider.Item)mRightsView.getSelectedItem()).id;
		editSubmitTask(post);
	}
	
	private void configFrag() {}
	private void configViews() {}


}
