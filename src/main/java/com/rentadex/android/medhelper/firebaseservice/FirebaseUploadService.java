/*
 * Runs as a service that uploads one local file to Firebase Storage and reports the outcome
 * through local broadcasts. onStartCommand stores the request extras in fields. If no Firebase
 * sign-in exists, it starts one, and onSignedIn later uploads from those fields; otherwise it
 * uploads at once. uploadFromUri streams the file, broadcasts progress, fetches the download URL
 * after success and sends a completed or error broadcast through onUploaded. taskStarted() and
 * taskCompleted() from the superclass bracket each piece of asynchronous work.
 */
package com.rentadex.android.medhelper.firebaseservice;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.rentadex.android.medhelper.D;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseUploadService extends FirebaseSignInService {

	private static String TAG = "FirebaseUploadService";

	/**
	 * Only ACTION_UPLOAD_FILE is handled as a start action; the other three are broadcast actions,
	 * matched by getIntentFilter().
	 */
	public static final String ACTION_UPLOAD_FILE = "action_upload_file";
	public static final String ACTION_UPLOAD_PROGRESS = "action_upload_progress";
	public static final String ACTION_UPLOAD_ERROR = "action_upload_error";
	public static final String ACTION_UPLOAD_COMPLETED = "action_upload_completed";

	public static final String EXTRA_LOCAL_FILE_PATH = "extra_file_path";
	public static final String EXTRA_REMOTE_DIR = "extra_remote_dir";
	public static final String EXTRA_SHOW_ERROR_NOTIFICATION = "extra_show_error_notification";
	public static final String EXTRA_TOTAL_BYTE_COUNT = "extra_total_byte_count";
	public static final String EXTRA_BYTES_TRANSFERRED = "extra_bytes_uploaded";
	public static final String EXTRA_REMOTE_FILE_URL = "extra_file_url";
	public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";

	/**
	 * Set in onCreate; every upload target is built as a child of this root reference.
	 */
	private StorageReference mStorageRef;
	/**
	 * The request extras are kept in fields because the upload may have to wait for the sign-in
	 * callback; a later start request overwrites them.
	 */
	private String mAccountName;
	private String mLocalFilePath;
	private String mRemoteDir;
	private boolean mShowErrorNotifications;


	@Override
	public void onCreate() {
		super.onCreate();
		mStorageRef = FirebaseStorage.getInstance().getReference();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		D.logD(TAG, "onStartCommand:" + intent + ":" + startID);
		if (ACTION_UPLOAD_FILE.equals(intent.getAction())) {
			mAccountName = intent.getStringExtra("extra_gooogle_account_name");
			mLocalFilePath = intent.getStringExtra(EXTRA_LOCAL_FILE_PATH);
			mRemoteDir = intent.getStringExtra(EXTRA_REMOTE_DIR);
			mShowErrorNotifications = intent.getBooleanExtra(EXTRA_SHOW_ERROR_NOTIFICATION, false);

			// When not signed in, the upload is deferred to onSignedIn, which uses the fields
			// stored above.
			if (!FirebaseSignIn.isSignedIn()) {
				initFirebaseSignIn(mAccountName);
				signIn();
			} else {
				uploadFromUri(mLocalFilePath, mRemoteDir);
			}

		}
		// With START_REDELIVER_INTENT, Android delivers the same intent again if the process is
		// killed while the service is started, so the request extras are restored.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onSignedIn(boolean success, String errorMessage) {
		// This pair keeps the work open across the call, because uploadFromUri calls its own
		// taskStarted() before this taskCompleted() runs. A failed sign-in or a null user uploads
		// nothing and sends no broadcast here.
		taskStarted();
		super.onSignedIn(success, errorMessage);
		if (success) {
			if (mFirebaseSignIn.getFirebaseUser() != null) {
				uploadFromUri(mLocalFilePath, mRemoteDir);
			}
		}
		taskCompleted();
	}


	private void uploadFromUri(final String fileUri, String remoteDir){
		D.logD(TAG, "uploadFromUri:src:" + fileUri);

		// Matched by taskCompleted() on open failure, on upload failure, and once fetching the
		// download URL ends.
		taskStarted();

		// Only the last path segment becomes the remote name: for /data/x/backup.db and remote dir
		// backups, the target is backups/backup.db. The stream below is opened from the raw
		// string, so fileUri must be a plain file-system path.
		Uri fileUrl = Uri.parse(fileUri);
		final StorageReference photoRef = mStorageRef.child(remoteDir).child(fileUrl.getLastPathSegment());
		D.logD(TAG, "uploadFromUri:dst:" + photoRef.getPath());

		FileInputStream fInputStream = null;
		try {
			fInputStream = new FileInputStream(fileUri);
		} catch (IOException e) {
			e.printStackTrace();
			// An open failure is broadcast directly, skipping onUploaded, so no error notification
			// is shown for it.
			broadcastUploadFinished(null, fileUri, -1, e.getMessage());
			taskCompleted();
			return;
		}
		final FileInputStream inputStream = fInputStream;

		// The stream stays open while the upload runs and is closed only when the URL fetch
		// finishes or the upload fails.
		final UploadTask uploadTask = photoRef.putStream(inputStream);
		uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
				// Each progress event becomes an ACTION_UPLOAD_PROGRESS broadcast carrying the
				// bytes sent and the total size.
				long total = taskSnapshot.getTotalByteCount();
				long bytesTransferred = taskSnapshot.getBytesTransferred();
				broadcastUploadProgress(fileUri, bytesTransferred, total);
			}
		});

		uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(final UploadTask.TaskSnapshot snapshot) {
				D.logD(TAG, "uploadFromUri:onSuccess");
				// The upload has already succeeded here. The continuation turns it into a
				// download-URL request, and the byte count reported later comes from this success
				// snapshot.
				Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
					@Override
					public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
						if (!task.isSuccessful()) {
							throw task.getException();
						}
						// Continue with the task to get the download URL
						return photoRef.getDownloadUrl();
					}
				}).addOnCompleteListener(new OnCompleteListener<Uri>() {
					@Override
					public void onComplete(@NonNull Task<Uri> task) {
						if (task.isSuccessful()) {
							Uri downloadUri = task.getResult();
							onUploaded(downloadUri.toString(), fileUri, snapshot.getTotalByteCount(), null);
						} else {
							// A failed URL fetch is reported as a failed upload, with no URL and a count of -1.
							onUploaded(null, fileUri, -1, task.getException().getMessage());
						}

						closeInputStream(inputStream);
						taskCompleted();
					}
				});
			}
		});
		uploadTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception exception) {
				Log.w(TAG, "uploadFromUri:onFailure", exception);
				onUploaded(null, fileUri, -1 ,exception.getMessage());

				closeInputStream(inputStream);
				taskCompleted();
			}
		});

	}

	/**
	 * An error notification appears only when there is no URL, an error message is present and the
	 * request asked for notifications. The broadcast is sent in every case.
	 */
	protected void onUploaded(@Nullable String downloadUrl, String fileLocalPath, long totalByteCount, String errorMessage) {
		if (downloadUrl == null && errorMessage != null) {
			if (mShowErrorNotifications) {
				showNotification("Upload Error: " + errorMessage);
			}
		}
		broadcastUploadFinished(downloadUrl, fileLocalPath, totalByteCount, errorMessage);
	}

	private boolean broadcastUploadFinished(@Nullable String downloadUrl, String fileLocalPath, long totalByteCount, String errorMessage) {
		// The outcome depends only on whether a URL is present. EXTRA_BYTES_TRANSFERRED carries
		// the total size on success and -1 on failure. The return value is the result of
		// sendBroadcast, which is true when any local receiver matched.
		boolean success = downloadUrl != null;

		String action = success ? ACTION_UPLOAD_COMPLETED : ACTION_UPLOAD_ERROR;
		Intent broadcast = new Intent(action)
				.putExtra(EXTRA_REMOTE_FILE_URL, downloadUrl)
				.putExtra(EXTRA_LOCAL_FILE_PATH, fileLocalPath)
				.putExtra(EXTRA_BYTES_TRANSFERRED, totalByteCount)
				.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		return LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
	}

	private boolean broadcastUploadProgress(String fileLocalPath, long bytesTransferred, long totalBytes) {
		Intent broadcast = new Intent(ACTION_UPLOAD_PROGRESS)
				.putExtra(EXTRA_LOCAL_FILE_PATH, fileLocalPath)
				.putExtra(EXTRA_BYTES_TRANSFERRED, bytesTransferred)
				.putExtra(EXTRA_TOTAL_BYTE_COUNT, totalBytes);
		return LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
	}

	private void closeInputStream(InputStream inputStream) {
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Covers the three result actions for receivers registered with LocalBroadcastManager.
	 * ACTION_UPLOAD_FILE is left out because it only starts the service.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPLOAD_COMPLETED);
		filter.addAction(ACTION_UPLOAD_ERROR);
		filter.addAction(ACTION_UPLOAD_PROGRESS);
		return filter;
	}
}
