/*
 * Registers this device with the cloud service from a login, password and description form. Each
 * resume runs a non-modal busy check against CloudManager and shows a network alert if that check
 * throws. Tapping the register button runs validate first, and only when the description passes
 * does register build a RegisterPost and send it under a modal dark busy dialog. The post combines
 * the form text, the ClientId serial and Build fields. A successful response finishes the host
 * activity, and any other outcome shows the response's error code.
 */
package com.rentadex.android.medhelper.frag;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.taskmanager.BUSY;
import com.rentadex.android.medhelper.taskmanager.BusyAsyncTask;
import com.rentadex.android.medhelper.taskmanager.BusyTaskFragment;
import com.rentadex.android.medhelper.util.Report;
import com.rentadex.android.sync.client.AlertError;
import com.rentadex.android.sync.client.ClientId;
import com.rentadex.android.sync.client.ErrorCode;
import com.rentadex.android.sync.client.Response;
import com.rentadex.android.sync.manager.CloudManager;
import com.rentadex.android.sync.manager.register.RegisterOkResult;
import com.rentadex.android.sync.manager.register.RegisterPost;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class FragCSRegister extends BusyTaskFragment {
    @Inject
    ClientId mClientId;

    @Inject
    CloudManager mCloudManager;

    @InjectView(tag= "login")
    EditText mLoginView;
    @InjectView(tag= "password")
    EditText mPasswordView;
    @InjectView(tag= "description")
    EditText mDescriptionView;

    public FragCSRegister() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must carry views tagged login, password and description, because the
        // @InjectView fields find them by tag rather than by id.
        return inflater.inflate(R.layout.frag_cs_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached after super.onViewCreated, once the hierarchy returned by
        // onCreateView is reachable through getView().
        initButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so each return to this screen repeats the busy check.
        checkCloud();
    }

    private void initButtons() {
        getView().findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed validation leaves the error text on the description field and sends
                // nothing.
                if (!validate())	return;

                register();
            }});
    }

    /**
     * Snapshots the three fields' current text together with the device identity; apiversion and
     * os are fixed strings sent as given.
     */
    private RegisterPost getRegisterPost() {
        RegisterPost post = new RegisterPost();
        post.apiversion = "1";
        post.accountlogin = mLoginView.getText().toString();
        post.accountpassword = mPasswordView.getText().toString();
        post.description = mDescriptionView.getText().toString();
        post.hardwareserial = mClientId.getHardwareSerial();
        post.brand = Build.BRAND;
        post.manufacturer = Build.MANUFACTURER;
        post.model = Build.MODEL;
        post.osversion = Build.VERSION.RELEASE;
        post.os = "0";
        return post;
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

    /**
     * Only the description is checked, so login and password go out as typed, even when empty.
     * Lengths from 3 to 45 inclusive pass: "ab" gets the minimum error, 46 characters get the
     * maximum error, and 3 characters clears any earlier error with setError(null).
     */
    private boolean validate() {
        int minchars = 3;
        int maxchars = 45;
        boolean valid = false;

        // check description length
        int l = mDescriptionView.getText().length();
        if (l < minchars)
            mDescriptionView.setError(minchars+" character minimum");
        else if(l > maxchars)
            mDescriptionView.setError(maxchars+" character maximum");
        else {
            mDescriptionView.setError(null);
            valid = true;
        }

        return valid;
    }

    private void register() {
        final BusyAsyncTask<Boolean> task = new BusyAsyncTask<Boolean>(this, BUSY.MODAL_DARK_DIALOG, true) {
            CloudManager cloudManager = mCloudManager;
            // Field initializers run when the task object is created on the click, so the form is
            // read here, before doInBackground.
            RegisterPost post = getRegisterPost();
            // This is built in advance so that, if registerDevice throws, networkError() still has
            // an object to mark and onPostExecute does not read null.
            Response<RegisterOkResult> response = new Response<RegisterOkResult>(RegisterOkResult.class);

            @Override
            protected Boolean doInBackground() {
                try {
                    response = cloudManager.registerDevice(post);
                } catch(Exception e) {
                    Report.error(e);
                    response.networkError();
                }
                // This is always true: success or failure travels in response, and onPostExecute
                // ignores result.
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                if (response.success)
                    getActivity().finish();
                else
                    AlertError.show(getActivity(), response.errorResult.errorcode);
            }
        };
        task.execute();
    }

    private void cancel() {
        Toast.makeText(getActivity(), "cancel", Toast.LENGTH_SHORT).show();
    }

}
