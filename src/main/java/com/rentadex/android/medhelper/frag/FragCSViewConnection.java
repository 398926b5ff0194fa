/*
 * Shows one synced profile's connection details (profile name, username and a rights label) and
 * lets the user remove the connection, or the connection and the profile, after entering a
 * password. onCreate reads the profile id from the launching intent and starts two background
 * tasks: the refresh task loads ProfileData into mProfileData, and the create task fills the views
 * and sets mInitialized, after which every resume reruns the refresh. Both remove buttons open a
 * password dialog that calls back into onPasswordSet, which builds a ConnectionDeletePost from the
 * device identity and the loaded profile's sync fields and passes it to unlinkTask. The Edit menu
 * item opens another activity, and a result code of 1 from it is shown as an error alert.
 */
package com.rentadex.android.medhelper.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.act2.CSEditConnection;
import com.rentadex.android.medhelper.dialog.FragPassword;
import com.rentadex.android.medhelper.listener.OnPasswordSetListener;
import com.rentadex.android.medhelper.model.ProfileData;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.sync.client.AlertError;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.manager.CloudManager;
import com.rentadex.android.sync.manager.connectiondelete.ConnectionDeleteOkResult;
import com.rentadex.android.sync.manager.connectiondelete.ConnectionDeletePost;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class FragCSViewConnection extends BusyTaskFragment implements OnPasswordSetListener {
    @Inject
    CloudManager mCloudManager;

    @InjectView(tag = "profilename")
    TextView mProfilenameView;
    @InjectView(tag = "username")
    TextView mUsernameView;
    @InjectView(tag = "rights")
    TextView mRightsView;

    @Inject
    ClientId mClientId;

    /**
     * Taken from the intent's "id" extra in onCreate, and 0 when that extra is absent.
     */
    long mProfileId;
    ProfileData mProfileData;
    /**
     * False until the create task's post-execute runs; it keeps onResume from starting a second
     * refresh during first creation, and keeps onPause and the refresh result from touching the
     * views before they are filled.
     */
    boolean mInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionbar.setSubtitle("Syncing Profile");

        setHasOptionsMenu(true);

        Intent intent = getActivity().getIntent();
        mProfileId = intent.getLongExtra("id", 0);

        // Both tasks are started here. The refresh supplies mProfileData, and the create task
        // populates the views and flips mInitialized.
        loadRefreshDataTask();
        loadCreateDataTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_cs_view_connection, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configFrag();
    }

    @Override
    public void onResume() {
        // On the first resume mInitialized is still false, so no refresh is queued beside the one
        // onCreate started. On later resumes, such as returning from the edit screen, the profile
        // is reloaded and the views refilled.
        if (mInitialized) {
            loadRefreshDataTask();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mInitialized) {
            stashData();
        }
    }

    private void configFrag() {
        initButtons();
    }

    private void stashData() {
    }

    private void unstashData() {
        populateConnection();
    }

    private void initAllData() {
        populateConnection();

    }

    private void configViews() {
    }

    /**
     * Used when a background load reports failure: shows a short toast, then finishes the host
     * activity, so this screen closes.
     */
    private void abort(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    private void initButtons() {
        getView().findViewById(R.id.btn_removeconnection)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptPassword("removeconnection");
                    }
                });

        getView().findViewById(R.id.btn_removeprofile)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptPassword("removeprofile");
                    }
                });
    }


    /**
     * The action string travels in the dialog arguments and comes back in onPasswordSet, so it
     * must be "removeconnection" or "removeprofile" to trigger anything. The target fragment is
     * what lets the dialog call back here.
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
        // onPrepareOptionsMenu can run many times; the lookup keeps the Edit item from being added
        // twice.
        if (menu.findItem(R.id.ACTION_EDIT) == null) {
            menu.add(0, R.id.ACTION_EDIT, 0,
                    "Edit")
                    .setIcon(R.drawable.content_edit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a task is running, every menu click is consumed and ignored.
        if (isBusy()) {
            return true;
        }

        if (item.getItemId() == R.id.ACTION_EDIT) {
            clickActionEdit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void clickActionEdit() {
        Intent intent = new Intent(getActivity(), CSEditConnection.class);
        intent.putExtra("id", mProfileId);
        // Request code 1; onActivityResult tests the result code, not this request code.
        startActivityForResult(intent, 1);
    }

    public void loadCreateDataTask() {
        BusyAsyncTask<Boolean> bust = new BusyAsyncTask<Boolean>(this, BUSY.NONMODAL_CONTENT, true) {

            // Only ever returns true, so post-execute always takes the success branch.
            @Override
            protected Boolean doInBackground() {
                try {
                    return true;
                } catch (Exception e) {
                    Report.error(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    initAllData();
                    configViews();
                    mInitialized = true;
                } else {
                    abort("DB Error Edit Connection");
                }

            }
        };
        bust.execute();
    }

    public void loadRefreshDataTask() {
        cleanupRefreshDBConnections();
        BusyAsyncTask<Boolean> bust = new BusyAsyncTask<Boolean>(this, BUSY.NONMODAL_CONTENT, true) {
            // The id and manager are copied into task fields when the task is built, so the
            // background thread reads these copies rather than the fragment's fields.
            Long profileId = mProfileId;
            CloudManager cloudManager = mCloudManager;
            ProfileData profileData;

            @Override
            protected Boolean doInBackground() {
                try {

                    // Any exception from checkBusy or from building ProfileData makes this return
                    // false, and post-execute then aborts the screen.
                    cloudManager.checkBusy();

                    profileData = new ProfileData(profileId);

                    return true;
                } catch (Exception e) {
                    Report.error(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    // The loaded data is published only on the main thread in post-execute; the
                    // views are refilled only once the create task has initialized them.
                    mProfileData = profileData;
                    if (mInitialized) {
                        unstashData();
                        configViews();
                    }
                } else {
                    abort("DB Error Edit Connection");
                }

            }
        };
        bust.execute();
    }

    private void unlinkTask(ConnectionDeletePost p, boolean deleteprofile) {
        BusyAsyncTask<Boolean> bust = new BusyAsyncTask<Boolean>(this, BUSY.MODAL_DARK_DIALOG, true) {
            ConnectionDeletePost post = p;
            CloudManager cloudManager = mCloudManager;
            long profileid = mProfileId;

            // Pre-built so that networkError can be recorded on it when connectionDelete throws
            // and no response is returned.
            Response<ConnectionDeleteOkResult> response = new Response<>(ConnectionDeleteOkResult.class);

            @Override
            protected Boolean doInBackground() {
                try {
                    response = cloudManager.connectionDelete(post, profileid, deleteprofile);

                } catch (Exception e) {
                    Report.error(e);
                    response.networkError();
                }
                // Always true; the real outcome is carried in response.success.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (response.success) {
                    getActivity().finish();
                } else {
                    // On failure the alert is keyed by the response's error code, including the
                    // network-error case set in doInBackground.
                    AlertError.show(getActivity(), response.errorResult.errorcode);
                }

            }
        };
        bust.execute();
    }

    private void populateConnection() {
        // Does nothing while mProfileData is still null, for example if the create task posts
        // before the refresh finishes.
        if (mProfileData != null) {
            mProfilenameView.setText(mProfileData.name);
            mUsernameView.setText(mProfileData.username);
            // csrights is used directly as an index into LT.connectionRights, so it must lie
            // within that array.
            mRightsView.setText(LT.connectionRights[mProfileData.csrights]);
        }

    }

    @Override
    public void onPasswordSet(String password, String action) {
        // send a connection delete
        ConnectionDeletePost p = new ConnectionDeletePost();
        // Relies on mProfileData having been loaded, since its uuid and sync key are read below.
        // An action string other than the two handled here builds the post but sends nothing.
        p.accountlogin = mClientId.getHardwareUsername();
        p.accountpassword = password;
        p.apiversion = "1";
        p.hardwareserial = mClientId.getHardwareSerial();
        p.hardwarekey = mClientId.getHardwareKey();
        p.uuid = mProfileData.csuuid;
        p.synckey = mProfileData.cskey;

        if (action.equals("removeconnection")) {
            unlinkTask(p, false);
        } else if (action.equals("removeprofile")) {
            unlinkTask(p, true);
        }
    }

    // edit connection activity, editconnection.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to result code 1. The error code is read from the returned intent, falling
        // back to -400 when the extra is missing, so data must not be null here.
        if (1 == resultCode) {
            int errorcode = data.getIntExtra("errorcode", -400);
            AlertError.show(getActivity(), errorcode);
        }
    }
}
