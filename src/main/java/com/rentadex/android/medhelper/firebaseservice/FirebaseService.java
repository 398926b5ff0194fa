/*
 * Static helpers that start the Firebase sign-in, backup and download services with the right
 * action and extras, check whether the backup or download service is running, and check Google
 * Play services. Each start helper only builds an intent and calls startService; results come back
 * later through the services' local broadcasts.
 */
package com.rentadex.android.medhelper.firebaseservice;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.rentadex.android.medhelper.D;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class FirebaseService {
    public static final String TAG = "FirebaseService";

    public static void signIn(Context context, String accountName) {
        D.logD(TAG, "signIn:accountName:" + accountName);
        // No empty check is made here; FirebaseSignInService stops without signing in when the
        // name is empty.
        context.startService(new Intent(context, FirebaseSignInService.class)
                .setAction(FirebaseSignInService.ACTION_SIGNIN)
                .putExtra(FirebaseSignInService.EXTRA_GOOGLE_ACCOUNT_NAME, accountName));
    }

    public static void uploadFile(Context context, String filepath, String remoteDir,
                                  String accountName, boolean showErrorNotification) {
        D.logD(TAG, "uploadFile:src:" + filepath);
        // The action and extra keys are literal strings here, so they have to stay equal to the
        // keys the upload service reads.
        context.startService(new Intent(context, FirebaseBackupService.class)
                .setAction("action_upload_file")
                .putExtra(FirebaseSignInService.EXTRA_GOOGLE_ACCOUNT_NAME, accountName)
                .putExtra("extra_file_path", filepath)
                .putExtra("extra_remote_dir", remoteDir)
                .putExtra("extra_show_error_notification", showErrorNotification));
    }

    public static void downloadFile(Context context, String url, String dest, String accountName, boolean showErrorNotification) {
        D.logD(TAG, "downloadFile:dest:" + dest);
        context.startService(new Intent(context, FirebaseDownloadService.class)
                .setAction(FirebaseDownloadService.ACTION_DOWNLOAD_FILE)
                .putExtra(FirebaseSignInService.EXTRA_GOOGLE_ACCOUNT_NAME, accountName)
                .putExtra(FirebaseDownloadService.EXTRA_REMOTE_FILE_PATH, url)
                .putExtra(FirebaseDownloadService.EXTRA_DESTINATION_PATH, dest)
                .putExtra(FirebaseDownloadService.EXTRA_SHOW_ERROR_NOTIFICATION, showErrorNotification));
    }

    /**
     * Matches the exact class name, so the download service or another subclass running under its
     * own name does not count as the backup service.
     */
    public static boolean isBackupServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE places no cap on how many running services are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FirebaseBackupService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDownloadServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FirebaseDownloadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when Play services report SUCCESS. Any other code returns false, and a
     * user-resolvable code also shows the library's error dialog, with the given request code sent
     * back to the activity.
     */
    public static boolean checkPlayServices(Activity activity, int PLAY_SERVICES_RESOLUTION_REQUEST) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(
                        activity,
                        resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST
                ).show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }

}
