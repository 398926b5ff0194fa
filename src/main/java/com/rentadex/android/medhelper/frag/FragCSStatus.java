/*
 * Shows the registered device's account name and a hashed hardware serial, and lets the user
 * unregister the device. When the view is created, the unregister button is wired and the two text
 * views are filled from ClientId. Each resume runs a non-modal CloudManager busy check that shows
 * a network alert when it throws. Tapping unregister opens a FragPassword dialog targeted at this
 * fragment, and the password comes back through onPasswordSet, which builds an UnregisterPost from
 * ClientId and passes it to unregister. A successful unregister finishes the host activity;
 * otherwise the response's error code is shown.
 */
package com.rentadex.android.medhelper.frag;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentadex.android.medhelper.dialog.FragPassword;
import com.rentadex.android.medhelper.listener.OnPasswordSetListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.medhelper.util.SHA1;
import com.rentadex.android.sync.client.AlertError;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.ErrorCode;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.manager.CloudManager;
import com.rentadex.android.sync.manager.unregister.UnregisterOkResult;
import com.rentadex.android.sync.manager.unregister.UnregisterPost;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class FragCSStatus extends BusyTaskFragment implements OnPasswordSetListener {
    @Inject
    CloudManager mCloudManager;

    @Inject
    ClientId mClientId;

    @InjectView(tag= "username")
    TextView mUsernameView;

    @InjectView(tag= "hardwareserial")
    TextView mHardwareSerial;

    public FragCSStatus() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an AppCompatActivity with a support action bar, because both the cast
        // and the subtitle call depend on it.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setSubtitle("Device Status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_cs_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initButtons();
        // initViews reads the view-injected fields, so it runs only after super.onViewCreated has
        // returned.
        initViews();
    }

    public void initViews() {
        mUsernameView.setText(mClientId.getHardwareUsername());
        // The screen shows the serial only after it passes through SHA1.hash, while the raw serial
        // is what goes into the UnregisterPost.
        mHardwareSerial.setText(SHA1.hash(mClientId.getHardwareSerial()));
    }

    @Override
    public void onResume() {
        super.onResume();
        checkCloud();
    }

    private void initButtons() {
        getView().findViewById(R.id.btn_unregister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptPassword();
            }});
    }

    private void promptPassword() {
        Bundle args = new Bundle();
        args.putString("title", "Enter Password:");
        FragPassword newFragment = FragPassword.newInstance(args);
        // The target fragment is how the dialog reaches this fragment's onPasswordSet; request
        // code 0 is not read anywhere here.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getFragmentManager(), "passworddialog");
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
                    AlertError.show(getActivity(), ErrorCode.NETWORK);
                }
            }
        };
        task.execute();
    }


    private void unregister(UnregisterPost unregisterPost) {
        final BusyAsyncTask<Boolean> task = new BusyAsyncTask<Boolean>(this, BUSY.MODAL_DARK_DIALOG, true) {
            CloudManager cloudManager = mCloudManager;
            // The method parameter is copied into a task field when the task is constructed, so
            // doInBackground works on that one post.
            UnregisterPost post = unregisterPost;
            // This is built in advance so that a throwing unregisterDevice still leaves a Response
            // for networkError() to mark and for onPostExecute to read.
            Response<UnregisterOkResult> response = new Response<UnregisterOkResult>(UnregisterOkResult.class);

            @Override
            protected Boolean doInBackground() {
                try {
                    response = cloudManager.unregisterDevice(post);
                } catch(Exception e) {
                    Report.error(e);
                    response.networkError();
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                // Success finishes the activity and closes this status screen, while failure keeps
                // the screen open and shows an alert.
                if (response.success)
                    getActivity().finish();
                else
                    AlertError.show(getActivity(), response.errorResult.errorcode);
            }
        };
        task.execute();
    }

    @Override
    public void onPasswordSet(String password, String caller) {

        UnregisterPost unregisterPost = new UnregisterPost();
        unregisterPost.accountlogin = mClientId.getHardwareUsername();
        unregisterPost.accountpassword = password;
        // Login, serial and key all come from ClientId, so only the typed password changes between
        // attempts.
        unregisterPost.apiversion = "1";
        unregisterPost.hardwareserial = mClientId.getHardwareSerial();
        unregisterPost.hardwarekey = mClientId.getHardwareKey();

        unregister(unregisterPost);
    }

}
