/*
 * A process-wide singleton that turns a Google account into a Firebase Auth user and reports each
 * stage to registered callbacks. init must run before signIn: it builds a GoogleApiClient for the
 * account and server client id. signIn tries a silent Google sign-in; a ready result is handled at
 * once, otherwise a result callback is set and the client is connected, which raises the signing
 * flag and calls onSigning on listeners. A successful Google result's ID token is exchanged for a
 * Firebase credential. Every ending except a failed connection goes through onSignedIn, and
 * signed-in state is read from FirebaseAuth instead of being stored here.
 */
package com.rentadex.android.medhelper.firebaseservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.rentadex.android.medhelper.D;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.ArrayList;
import java.util.List;

public class FirebaseSignIn implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SignIn {
    private static String TAG = "FirebaseSignIn";

    /**
     * Created lazily by getInstance, which has no synchronization of its own;
     * FirebaseSignInService calls it under its own lock.
     */
    private static FirebaseSignIn mInstance = null;
    /**
     * Static, so isSigning() works without an instance. It is true from connect until a sign-in
     * result or a failed connection is reported.
     */
    private static boolean mIsSigning = false;

    // Firebase
    private FirebaseAuth mAuth;

    // Client used to interact with Google APIs.
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stored before the empty check in init, so a rejected name is still kept.
     */
    private String mAccountName;

    /**
     * addOnSignInListener skips duplicates, so each callback gets an event once.
     */
    private List<SignInCallback> mSignInCallbackList = new ArrayList<>();

    private FirebaseSignIn() {
        mAuth = FirebaseAuth.getInstance();
    }

    public static FirebaseSignIn getInstance() {
        if (mInstance == null) {
            mInstance = new FirebaseSignIn();
        }
        return mInstance;
    }

    /**
     * The next getInstance builds a fresh object with no client and no listeners; the static
     * mIsSigning flag is not reset.
     */
    public static void destroyInstance() {
        mInstance = null;
    }

    /**
     * Static and independent of init: it reads FirebaseAuth's current user directly.
     */
    public static FirebaseUser getFirebaseUser() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        return user;
    }

    public static boolean isSignedIn() {
        FirebaseUser user = getFirebaseUser();
        return (user != null);
    }

    public static boolean isSigning() {
        return mIsSigning;
    }

    /**
     * accountName must be non-null, since isEmpty is called on it; an empty name throws. A second
     * call replaces the client built by the first.
     */
    public void init(Context context, String accountName, String server_client_id) {
        mAccountName = accountName;
        if (accountName.isEmpty()) {
            throw new RuntimeException("Google account name is empty");
        }

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .setAccountName(accountName)
                .requestIdToken(server_client_id)
                .build();
        // Registers this object for connection events; only onConnectionFailed acts on them.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public String getAccountName() {
        return mAccountName;
    }

    @Override
    public GoogleApiClient getGoogleClient() {
        return mGoogleApiClient;
    }

    @Override
    public void signIn() {

        // signIn before init is reported as a failed sign-in instead of throwing.
        if (mGoogleApiClient == null) {
            onSignedIn(null, "GoogleApiClient is null");
            return;
        }

        // An existing Firebase user is reported as a failure with a message, so listeners receive
        // false.
        if (isSignedIn()) {
            onSignedIn(null, "FirebaseSignIn is already singed in");
            return;
        }

        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        // A result that is already available is handled without connecting, so mIsSigning is not
        // raised and no onSigning is sent.
        if (opr.isDone()) {
            handleGoogleSignInResult(opr.get());
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    handleGoogleSignInResult(googleSignInResult);
                    // Sign out of the Google client and close the connection
                    if (mGoogleApiClient.isConnected()) {
                        googleApiClientSignOut(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                mGoogleApiClient.disconnect();
                            }
                        });
                    }
                }
            });
            // Connecting after the callback is set lets the pending silent sign-in complete and
            // deliver its result there.
            if (!mGoogleApiClient.isConnected()) {
                googleApiClientConnect();
            }
        }
    }

    /**
     * Returns early when already connected, so onSigning is sent only when a connect actually
     * starts.
     */
    private void googleApiClientConnect() {
        if (mGoogleApiClient.isConnected()) {
            return;
        }
        mGoogleApiClient.connect();
        mIsSigning = true;
        for (SignInCallback callback : mSignInCallbackList) {
            callback.onSigning();
        }
    }

    private void googleApiClientSignOut(ResultCallback<Status> cb) {
        PendingResult<Status> signOutResult = Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        signOutResult.setResultCallback(cb);
    }

    @SuppressLint("DefaultLocale")
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        D.logD(TAG, "handleGoogleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Google sign-in succeeded, continue with Firebase authentication.
            GoogleSignInAccount acct = result.getSignInAccount();
            firebaseAuthWithGoogle(acct);
        } else {
            // Google sign-in failed, report the status code.
            String errmsg = result.getStatus() != null ?
                    String.format("%s(%d)", GoogleSignInStatusCodes.getStatusCodeString(
                            result.getStatus().getStatusCode()),
                            result.getStatus().getStatusCode()) : "";
            onSignedIn(null, errmsg);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        D.logD(TAG, "firebaseAuthWithGoogle:" + acct.getEmail());
        // Without an ID token no Firebase credential can be built, so the attempt ends as a
        // failure.
        if (acct.getIdToken() == null) {
            onSignedIn(null, "User IdToken: <null>");
            return;
        }
        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, notify listeners with the signed-in user
                            onSignedIn(mAuth.getCurrentUser(), null);
                        } else {
                            // Sign in failed, notify listeners with the error message
                            onSignedIn(null, task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * Success is signalled by a non-null user; a null error reaches listeners as an empty string.
     */
    public void onSignedIn(FirebaseUser user, String error) {
        D.logD(TAG, "onSignedIn:" + (user != null ? "user:"  + user.getEmail() : "") +
            (error != null ? "error:" + error : ""));
        mIsSigning = false;
        for (SignInCallback callback : mSignInCallbackList) {
            callback.onSignedIn(user != null, (error != null) ? error : "");
        }
    }

    /**
     * Signs out of Firebase only. Listeners are told only when a user existed, so a call with no
     * user sends no callback.
     */
    @Override
    public void signOut() {
        if (mAuth.getCurrentUser() != null) {
            mAuth.signOut();
            for (SignInCallback callback : mSignInCallbackList) {
                callback.onSignedOut();
            }
        }
    }

    /**
     * Left empty because the silent sign-in result callback, not the connection event, carries the
     * outcome.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Listeners receive the raw ConnectionResult instead of an onSignedIn call.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed connect ends the sign-in, so the flag set at connect is cleared as in onSignedIn.
        mIsSigning = false;
        for (SignInCallback callback : mSignInCallbackList) {
            callback.onConnectionFailed(connectionResult);
        }
    }

    /**
     * indexOf uses equals, so adding the same callback twice keeps one entry.
     */
    @Override
    public void addOnSignInListener(SignInCallback callback) {
        if (mSignInCallbackList.indexOf(callback) == -1) {
            mSignInCallbackList.add(callback);
        }
    }

    @Override
    public void removeOnSignInListener(SignInCallback callback) {
        if (mSignInCallbackList.indexOf(callback) > -1) {
            mSignInCallbackList.remove(callback);
        }
    }

}
