/*
 * A base service that runs sign-in and sign-out through the shared FirebaseSignIn and republishes
 * its callbacks as local broadcasts. It registers itself as a listener in onCreate and unregisters
 * in onDestroy. signIn and signOut each call taskStarted, and the matching taskCompleted comes in
 * onSignedIn or onSignedOut, including the early paths that call those directly. Subclasses reuse
 * initFirebaseSignIn, signIn and these callbacks.
 */
package com.rentadex.android.medhelper.firebaseservice;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.root.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseUser;

public class FirebaseSignInService extends FirebaseBaseTaskService implements SignIn.SignInCallback {
    private static String TAG = "FirebaseSignInService";
    /**
     * A static lock shared by every subclass instance, guarding the unsynchronized
     * FirebaseSignIn.getInstance.
     */
    private static Object sSyncAdapterLock = new Object();

    /**
     * The shared singleton, so every running subclass instance receives the same callbacks.
     */
    protected FirebaseSignIn mFirebaseSignIn;

    public static final String ACTION_SIGNIN = "action_signin";
    public static final String ACTION_SIGNOUT = "action_signout";

    public static final String ACTION_CLIENT_CONNECTING = "action_client_connecting";
    public static final String ACTION_CLIENT_SIGNEDIN = "action_client_signedin";
    public static final String ACTION_CLIENT_SIGNEDOUT = "action_client_signedout";

    public static final String EXTRA_USER_UID = "extra_user_uid";
    public static final String EXTRA_ERROR = "extra_error";
    /**
     * Also read by FirebaseDownloadService and filled by FirebaseService's start helpers.
     */
    public static final String EXTRA_GOOGLE_ACCOUNT_NAME = "extra_gooogle_account_name";

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            mFirebaseSignIn = FirebaseSignIn.getInstance();
        }
        mFirebaseSignIn.addOnSignInListener(this);
    }

    /**
     * Started only, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the singleton from calling back into a destroyed service.
        mFirebaseSignIn.removeOnSignInListener(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_SIGNIN.equals(intent.getAction())) {
            String accountName = intent.getStringExtra(EXTRA_GOOGLE_ACCOUNT_NAME);
            // A missing extra throws here; an empty name ends the request without signing in.
            if (accountName.isEmpty()) {
                D.logD(TAG, "onStartCommand:Account name is empty");
                taskCompleted();
            } else {
                initFirebaseSignIn(accountName);
                signIn();
            }
        } else if (ACTION_SIGNOUT.equals(intent.getAction())) {
            signOut();
        }
        return START_REDELIVER_INTENT;
    }

    protected void initFirebaseSignIn(String googleAccountName) {
        // The server client id from resources is used to request the ID token that Firebase needs.
        mFirebaseSignIn.init(this, googleAccountName, getString(R.string.backup_server_client_id));
    }

    protected void signIn() {
        // Balanced by taskCompleted in onSignedIn, which every sign-in outcome reaches, including
        // a connection failure.
        taskStarted();
        if (FirebaseSignIn.isSignedIn()) {
            D.logD(TAG, "signIn:FirebaseUser is already singed in");
            // Already being signed in is broadcast as a failure: the uid extra is null and the
            // error extra holds this message.
            onSignedIn(false, "FirebaseUser is already singed in");
            return;
        }
        mFirebaseSignIn.signIn();
    }

    protected void signOut() {
        taskStarted();
        if (!FirebaseSignIn.isSignedIn()) {
            D.logD(TAG, "signOut:FirebaseUser is already singed out");
            // Calls onSignedOut directly, because FirebaseSignIn.signOut sends no callback when
            // there is no user.
            onSignedOut();
            return;
        }
        mFirebaseSignIn.signOut();
    }

    @Override
    public void onSigning() {
        D.logD(TAG, "onSigning");
        broadcastStartClientConnecting();
    }

    @Override
    public void onSignedIn(boolean res, String errorMessage) {
        // On success the current Firebase user is read so its uid can go into the broadcast.
        D.logD(TAG, "onSignedIn:" + (res ? "success" : "failed"));
        FirebaseUser user = null;
        if (res) {
            user = mFirebaseSignIn.getFirebaseUser();
        }
        broadcastClientSignedIn(user, errorMessage);
        taskCompleted();
    }

    @Override
    public void onSignedOut() {
        D.logD(TAG, "onSignedOut");
        broadcastClientSignedOut();
        taskCompleted();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        D.logD(TAG, "onConnectionFailed:" + connectionResult.getErrorMessage());
        // A connection failure becomes a failed sign-in, so the broadcast goes out and
        // taskCompleted balances signIn's taskStarted.
        onSignedIn(false, "Connection is failed. Error: " + connectionResult.getErrorMessage());
    }

    private boolean broadcastStartClientConnecting() {
        Intent intent = new Intent(ACTION_CLIENT_CONNECTING);
        return LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The uid is null on failure, and a null error becomes an empty string.
     */
    private boolean broadcastClientSignedIn(@Nullable FirebaseUser user, String errorMessage) {
        Intent intent = new Intent(ACTION_CLIENT_SIGNEDIN)
                .putExtra(EXTRA_USER_UID, (user != null) ? user.getUid() : null)
                .putExtra(EXTRA_ERROR, (errorMessage == null) ? "" : errorMessage);
        return LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private boolean broadcastClientSignedOut() {
        Intent intent = new Intent(ACTION_CLIENT_SIGNEDOUT);
        return LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Covers the three actions this service broadcasts, for receivers registering with
     * LocalBroadcastManager.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLIENT_CONNECTING);
        filter.addAction(ACTION_CLIENT_SIGNEDIN);
        filter.addAction(ACTION_CLIENT_SIGNEDOUT);
        return filter;
    }

}
