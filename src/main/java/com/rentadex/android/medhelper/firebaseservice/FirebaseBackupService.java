/*
 * Records the outcome of each backup upload in preferences before passing it to the parent upload
 * handling. A success clears the stored error and its time; a failure with a message stores that
 * message.
 */
package com.rentadex.android.medhelper.firebaseservice;

import android.support.annotation.Nullable;

import com.rentadex.android.medhelper.util.PrefUtil;

public class FirebaseBackupService extends FirebaseUploadService {

    @Override
    protected void onUploaded(@Nullable String url, String filepath, long bytesUploaded, String errorMessage) {
        boolean res = (url != null);

        PrefUtil prefUtil = new PrefUtil(this);
        if (res) {
            prefUtil.setBackupError("");
            prefUtil.setBackupErrorTime(0);
        } else if (errorMessage != null) {
            String prevError = prefUtil.getBackupError();
            prefUtil.setBackupError(errorMessage);
            // The time is stamped only when no earlier error was stored, so it marks when the
            // current run of failures began; two failures in a row keep the first one's time.
            if (prevError.isEmpty()) {
                prefUtil.setBackupErrorTime(System.currentTimeMillis());
            }
        }
        super.onUploaded(url, filepath, bytesUploaded, errorMessage);
    }

}
