/*
 * Lists device profiles fetched from the cloud service and uploads the ones the user picks. The
 * first resume fetches the list on a non-modal busy task, keeps the resulting cursor in
 * mListCursor and shows it through an UploadProfileAdapter in a multiple-choice ListView. onStop
 * saves the checked rows and detaches the cursor, and onStart rebuilds the adapter and checks
 * those rows again. The Upload menu item opens a password dialog only when some selected row is
 * still eligible. onPasswordSet then uploads those profile ids under a modal busy dialog and
 * refreshes the list on success.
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
import com.rentadex.android.sync.adapter.UploadProfileAdapter;
import com.rentadex.android.sync.client.AlertError;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.manager.CloudManager;
import com.rentadex.android.sync.manager.profilelistupload.ProfileListUploadOkResult;
import com.rentadex.android.sync.manager.profileupload.ProcessProfileUpload;
import com.rentadex.android.sync.manager.profileupload.ProfileUploadOkResult;
import com.rentadex.android.sync.manager.profileupload.ProfileUploadPost;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import roboguice.inject.InjectView;

public class FragCSUploadProfile extends BusyTaskFragment implements OnPasswordSetListener {
    @Inject
    CloudManager mCloudManager;

    @Inject
    ClientId mClientId;

    @InjectView(tag= "list")
    ListView mListView;

    // instantiate member variables
    boolean mInitialized = false;
    /**
     * This fragment owns the cursor, which stays null until the first fetch succeeds. It is
     * replaced only after a successful fetch, and the previous cursor is closed first.
     */
    Cursor mListCursor = null;
    /**
     * Holds the list positions saved by getCheckedPositions; it is null until that method first
     * runs, which onStop does before a later onStart reads it.
     */
    Vector<Integer> mCheckedPositions;

    public FragCSUploadProfile() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setSubtitle("Device Profiles");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_cs_upload_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start no cursor exists yet, so nothing is rebuilt and the fetch in onResume
        // fills the list. On later starts a fresh adapter is built over the kept cursor and the
        // saved positions, for example 1 and 4, are checked again.
        if (mListCursor != null) {
            initList();
            for(Integer pos: mCheckedPositions)
                mListView.setItemChecked(pos, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This guard means only the first resume fetches, and later resumes reuse the kept cursor.
        if (!mInitialized) {
            mInitialized = true;
            fetchList();
        }
    }

    /**
     * An adapter must already be set because the cast reads it. The old cursor is detached at
     * once, and fetchList's onPostExecute closes it only if the new fetch succeeds.
     */
    public void refreshList() {
        ((UploadProfileAdapter)mListView.getAdapter()).swapCursor(null);
        fetchList();
    }

    private void getCheckedPositions() {
        mCheckedPositions = new Vector<>();
        // With no adapter, the saved list stays empty.
        if (mListView.getAdapter() ==null) return;

        SparseBooleanArray sba = mListView.getCheckedItemPositions();
        // The array can keep entries whose value is false after a row is unchecked, so values are
        // filtered: {0:true, 2:false, 5:true} yields positions 0 and 5.
        for(int i=0; i<sba.size(); i++) {
            if (sba.valueAt(i))
                mCheckedPositions.add(sba.keyAt(i));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mListCursor != null) {
            // Positions are saved before the cursor is detached, and mListCursor itself stays open
            // for onStart.
            getCheckedPositions();
            ((UploadProfileAdapter) mListView.getAdapter()).swapCursor(null);
        }
    }

    private void fetchList() {
        final BusyAsyncTask<Boolean> task = new BusyAsyncTask<Boolean>(this, BUSY.NONMODAL_CONTENT, true) {
            CloudManager cloudManager = mCloudManager;
            Response<ProfileListUploadOkResult> response = new Response<ProfileListUploadOkResult>(ProfileListUploadOkResult.class);
            Cursor listcursor = null;

            @Override
            protected Boolean doInBackground() {
                try {
                    response = cloudManager.profileListUpload();
                    // The cursor is generated only on success, so a failed fetch leaves listcursor
                    // null and mListCursor untouched.
                    if (response.success)
                        listcursor = UploadProfileAdapter.generateCursor(response.result);
                } catch(Exception e) {
                    Report.error(e);
                    response.networkError();
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                if (response.success) {
                    if (mListCursor != null) mListCursor.close(); // the list before a refresh
                    mListCursor = listcursor;
                    initList();
                } else
                    AlertError.show(getActivity(), response.errorResult.errorcode);
            }
        };
        task.execute();
    }

    private void initList() {
        // A new adapter is built over mListCursor each time the list is shown or refetched, and
        // multiple choice mode lets several rows be checked at once.
        UploadProfileAdapter adapter = new UploadProfileAdapter(getActivity(), mListCursor);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(adapter);
    }

    private void checkCloud() {
        final BusyAsyncTask<Boolean> task = new BusyAsyncTask<Boolean>(this, BUSY.NONMODAL_CONTENT, true) {
            CloudManager cloudManager = mCloudManager;

            @Override
            protected Boolean doInBackground() {
                try {
                    cloudManager.checkBusy();
                } catch(Exception e) {
                    Report.error(e);
                    return false;
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    // When the busy check throws, onPostExecute raises a RuntimeException instead
                    // of showing an alert.
                    throw new RuntimeException();
                }
            }
        };
        task.execute();
    }

    private void initButtons() {
    }

    private void promptPassword() {
        List<Long> ids = getSelectedProfiles();
        // Only eligible rows are counted, so a selection made up only of already-uploaded profiles
        // also ends here with the toast.
        if (ids.size() == 0) {
            Toast.makeText(getActivity(), "No profiles selected.", Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle args = new Bundle();
        args.putString("title", "Enter Password:");
        FragPassword newFragment = FragPassword.newInstance(args);
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getFragmentManager(), "passworddialog");
    }

    /**
     * Rereads the ListView's checks into mCheckedPositions, then maps each position to a cursor
     * row, where a row whose column 3 is 0 adds its column 0 id. For example, positions 0 and 5
     * with column 3 values 0 and 1 give only row 0's id. mListCursor must be non-null whenever any
     * row is checked.
     */
    private List<Long> getSelectedProfiles() {
        // get array of selected items
        getCheckedPositions();
        // get database ids of profiles not yet uploaded
        List<Long> profileids = new ArrayList<Long>();
        Integer pos;
        for(int i=0; i<mCheckedPositions.size(); i++) {
            pos = mCheckedPositions.get(i);
            mListCursor.moveToPosition(pos);
            if (mListCursor.getInt(3) == 0)
                profileids.add(mListCursor.getLong(0));
        }
        return profileids;
    }

    @Override
    public void onPasswordSet(String password, String caller) {
        // The selection is read again when the password arrives rather than carried over from
        // promptPassword.
        List<Long> profileids = getSelectedProfiles();
        upload(password, profileids);
    }

    private void upload(String password, List<Long> profileids) {
        final BusyAsyncTask<Boolean> task = new BusyAsyncTask<Boolean>(this, BUSY.MODAL_DARK_DIALOG, true) {
            CloudManager cloudManager = mCloudManager;
            Response<ProfileUploadOkResult> response = new Response<ProfileUploadOkResult>(ProfileUploadOkResult.class);

            @Override
            protected Boolean doInBackground() {
                try {
                    ProcessProfileUpload processProfileUpload = new ProcessProfileUpload();
                    // The post is built inside doInBackground, so any exception from
                    // ProcessProfileUpload.getPost is caught by the same try and becomes a network
                    // error.
                    ProfileUploadPost post = processProfileUpload.getPost(password, profileids);
                    response = cloudManager.profileUpload(post);
                } catch(Exception e) {
                    Report.error(e);
                    response.networkError();
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                if (response.success) {
                    // The list is refetched after a successful upload, and the old cursor is
                    // closed when the new one arrives.
                    refreshList();
                } else
                    AlertError.show(getActivity(), response.errorResult.errorcode);
            }
        };
        task.execute();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The presence check keeps repeated prepare calls from adding a second Upload item.
        if (menu.findItem(R.id.ACTION_UPLOAD) == null)
            menu.add(Menu.NONE, R.id.ACTION_UPLOAD, Menu.NONE, "Upload").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Upload goes through promptPassword, so an empty selection never opens the dialog.
        if (id == R.id.ACTION_UPLOAD) {
            promptPassword();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
