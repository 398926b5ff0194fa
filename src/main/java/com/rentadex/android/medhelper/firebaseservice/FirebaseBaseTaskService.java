package com.rentadex.android.medhelper.firebaseservice;

import android.app.Service;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.reminder.NOTIF;
import com.rentadex.android.medhelper.util.NotificationUtil;

/**
 * Base of the sign-in, upload and download services. It counts the tasks that are still open and
 * stops the service when the last one completes.
 */
public abstract class FirebaseBaseTaskService extends Service {
    private static String TAG = "FirebaseBaseTaskService";

    private int mNumTasks = 0;

    protected void taskStarted() {
        changeNumberOfTasks(1);
    }

    protected void taskCompleted() {
        changeNumberOfTasks(-1);
    }

    private synchronized void changeNumberOfTasks(int delta) {
        mNumTasks += delta;
        D.logD(TAG, "changeNumberOfTasks:" + mNumTasks + ":" + delta);
        if (mNumTasks <= 0) {
            stopSelf();
        }
    }

    /**
     * Posts the text under the backup notification id; tapping it opens the Dashboard.
     */
    protected void showNotification(String message) {
        NotificationUtil.showNotification(this, Dashboard.class, message, NOTIF.backup);
    }
}
