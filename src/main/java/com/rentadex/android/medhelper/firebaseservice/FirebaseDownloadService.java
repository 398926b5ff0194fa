/*
 * Downloads one file from Firebase Storage to a local path and reports progress and the outcome as
 * local broadcasts. A start intent with the download action stores the account, remote path,
 * destination and notification flag in fields. If no Firebase user is signed in, the service
 * starts sign-in first and the download begins from onSignedIn; otherwise it begins at once. The
 * storage library's background stream is copied into the file, with a progress broadcast for each
 * buffer. Success or failure then goes through onDownloaded, which may show a notification and
 * then broadcasts completion or error; receivers register with getIntentFilter.
 */
package com.rentadex.android.medhelper.firebaseservice;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.util.RequestPermissionUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StreamDownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseDownloadService extends FirebaseSignInService {
    private static String TAG = "FirebaseDownloadService";

    /**
     * Root storage reference set in onCreate; remote paths are resolved as children of it.
     */
    private StorageReference mStorageRef;
    /**
     * These four fields hold the most recent download request, so onSignedIn can start that
     * download once sign-in finishes; a later intent overwrites them.
     */
    private String mRemoteFilePath;
    private String mDestFilePath;
    private boolean mShowErrorNotification;
    private String mAccountName;

    /**
     * The only action this service accepts; the other three actions are broadcast by it.
     */
    public static final String ACTION_DOWNLOAD_FILE = "action_download_file";
    public static final String ACTION_DOWNLOAD_PROGRESS = "action_download_progress";
    public static final String ACTION_DOWNLOAD_COMPLETED = "action_download_completed";
    public static final String ACTION_DOWNLOAD_ERROR = "action_download_error";

    /**
     * These extra keys are used both in the start intent (FirebaseService.downloadFile fills the
     * remote path, destination and show-error flag) and in the broadcasts.
     */
    public static final String EXTRA_REMOTE_FILE_PATH = "extra_file_url";
    public static final String EXTRA_DESTINATION_PATH = "extra_destination_path";
    public static final String EXTRA_TOTAL_BYTE_COUNT = "extra_total_byte_count";
    public static final String EXTRA_BYTES_DOWNLOADED = "extra_bytes_downloaded";
    public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";
    public static final String EXTRA_SHOW_ERROR_NOTIFICATION = "extra_show_error_notification";

    @Override
    public void onCreate() {
        super.onCreate();
        mStorageRef = FirebaseStorage.getInstance().getReference();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        D.logD(TAG, "onStartCommand:" + intent + ":" + startId);
        // The check only logs; the request goes on either way.
        if (RequestPermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
            D.logD(TAG, "WRITE_EXTERNAL_STORAGE permission is not granted");
        }
        // Intents with any other action are ignored but still get START_REDELIVER_INTENT.
        if (ACTION_DOWNLOAD_FILE.equals(intent.getAction())) {
            mAccountName = intent.getStringExtra(EXTRA_GOOGLE_ACCOUNT_NAME);
            mRemoteFilePath = intent.getStringExtra(EXTRA_REMOTE_FILE_PATH);
            mDestFilePath = intent.getStringExtra(EXTRA_DESTINATION_PATH);
            mShowErrorNotification = intent.getBooleanExtra(EXTRA_SHOW_ERROR_NOTIFICATION, false);
            // Sign-in finishes asynchronously, and the download is then started from onSignedIn
            // using the stored fields.
            if (!FirebaseSignIn.isSignedIn()) {
                initFirebaseSignIn(mAccountName);
                signIn();
            } else {
                downloadFile(mRemoteFilePath, mDestFilePath);
            }
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onSignedIn(boolean success, String errorMessage) {
        // The extra taskStarted/taskCompleted pair surrounds super.onSignedIn, whose taskCompleted
        // balances the taskStarted from signIn(), so the download's own taskStarted is recorded
        // before this pair closes.
        taskStarted();
        super.onSignedIn(success, errorMessage);
        // On failure nothing is downloaded; super has already broadcast the sign-in result.
        if (success && mFirebaseSignIn.getFirebaseUser() != null) {
            downloadFile(mRemoteFilePath, mDestFilePath);
        }
        taskCompleted();
    }

    private void downloadFile(final String remoteFilePath, final String destPath) {
        D.logD(TAG, "downloadFile:" + remoteFilePath);
        // Balanced by taskCompleted in whichever of the success or failure listeners runs.
        taskStarted();

        StorageReference fileRef = mStorageRef.child(remoteFilePath);
        // The storage library calls doInBackground off the main thread; an IOException thrown here
        // fails the task and reaches the failure listener.
        fileRef.getStream(new StreamDownloadTask.StreamProcessor() {
                              @Override
                              public void doInBackground(StreamDownloadTask.TaskSnapshot taskSnapshot,
                                                         InputStream inputStream) throws IOException {
                                  // Each read returns at most 1024 bytes, so a 10,240-byte file
                                  // yields at least ten progress broadcasts.
                                  byte[] buffer = new byte[1024];
                                  File destFile = new File(destPath);
                                  File parentDir = destFile.getParentFile();
                                  // The parent is null when the destination path has no directory
                                  // part.
                                  if (parentDir != null  && !parentDir.exists()) {
                                      parentDir.mkdirs();
                                  }
                                  if (!destFile.exists()) {
                                      destFile.createNewFile();
                                  }
                                  // An existing file is overwritten from the start, because
                                  // FileOutputStream opens it without append.
                                  FileOutputStream fos = new FileOutputStream(destFile);
                                  try {
                                      long totalBytesRead = 0;
                                      int bytesRead;
                                      while ((bytesRead = inputStream.read(buffer)) != -1) {
                                        totalBytesRead += bytesRead;
                                        fos.write(buffer, 0, bytesRead);
                                          // The running total is sent with the snapshot's total
                                          // size, so receivers can compute a fraction such as 2048
                                          // of 8192 bytes.
                                          broadcastDownloadProgress(remoteFilePath, destPath, totalBytesRead, taskSnapshot.getTotalByteCount());
                                    }
                                  } finally {
                                      // The finally block closes both streams even when a read or
                                      // write throws.
                                      fos.close();
                                      inputStream.close();
                                  }
                              }
                          }
        )
                .addOnSuccessListener(new OnSuccessListener<StreamDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(StreamDownloadTask.TaskSnapshot taskSnapshot) {
                        D.logD(TAG, "download:SUCCESS");
                        // On success the snapshot's total byte count is reported as the downloaded
                        // size, with no error.
                        onDownloaded(remoteFilePath, destPath, taskSnapshot.getTotalByteCount(), null);
                        taskCompleted();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Log.w(TAG, "download:FAILURE", exception);
                        // -1 is the failure sentinel that onDownloaded and
                        // broadcastDownloadFinished test for.
                        onDownloaded(remoteFilePath, destPath, -1L, exception.getMessage());
                        taskCompleted();
                    }
                });
    }

    /**
     * Protected so subclasses can act on the result. A notification appears only for a failure
     * that has a message while the request's flag is set; the broadcast is always sent.
     */
    protected void onDownloaded(String url, String destPath, long bytesDownloaded, String errorMessage) {
        boolean res = (bytesDownloaded != -1L);

        if (!res && errorMessage != null && mShowErrorNotification) {
            showNotification("Download Error: " + errorMessage);
        }
        broadcastDownloadFinished(url, destPath, bytesDownloaded, errorMessage);
    }

    /**
     * Returns whether any local receiver took the broadcast; callers ignore the value.
     */
    private boolean broadcastDownloadFinished(String url, String destPath, long bytesDownloaded, String errorMessage) {
        boolean success = (bytesDownloaded != -1L);
        // Only -1 means failure, so an empty file with 0 bytes still counts as
        // ACTION_DOWNLOAD_COMPLETED.
        String action = success ? ACTION_DOWNLOAD_COMPLETED : ACTION_DOWNLOAD_ERROR;
        Intent intent = new Intent(action)
                .putExtra(EXTRA_REMOTE_FILE_PATH, url)
                .putExtra(EXTRA_DESTINATION_PATH, destPath)
                .putExtra(EXTRA_BYTES_DOWNLOADED, bytesDownloaded)
                .putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        return LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Progress broadcasts carry the total size but no error extra.
     */
    private boolean broadcastDownloadProgress(String url, String destPath, long bytesDownloaded, long totalByts) {
        Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS)
                .putExtra(EXTRA_REMOTE_FILE_PATH, url)
                .putExtra(EXTRA_DESTINATION_PATH, destPath)
                .putExtra(EXTRA_BYTES_DOWNLOADED, bytesDownloaded)
                .putExtra(EXTRA_TOTAL_BYTE_COUNT, totalByts);
        return LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Covers the three actions the service broadcasts, not ACTION_DOWNLOAD_FILE, which it
     * receives.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(ACTION_DOWNLOAD_COMPLETED);
        filter.addAction(ACTION_DOWNLOAD_ERROR);
        return filter;
    }

}
