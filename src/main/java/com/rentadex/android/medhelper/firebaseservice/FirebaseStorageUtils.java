/*
 * Builds per-user Firebase Storage paths from string resources and reads the metadata of a remote
 * file, handing the resulting Task to a callback supplied by the caller.
 */
package com.rentadex.android.medhelper.firebaseservice;

import android.content.Context;
import android.support.annotation.NonNull;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.root.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

public class FirebaseStorageUtils {

	private static String TAG = "FirebaseStorageUtils";

	public static interface MetadataCallback {
		public void onComplete(Task<StorageMetadata> task);
	}

	/**
	 * Resolves the path under the storage root and passes the finished metadata Task to the
	 * callback, whether it succeeded or failed, so the caller must check isSuccessful() before
	 * reading any field.
	 */
	public static void getUpdatedFileTime(String remoteFilePath, final MetadataCallback metadataCallback){
		D.logD(TAG, "getUpdatedFileTime:" + remoteFilePath);
		StorageReference sr = FirebaseStorage.getInstance().getReference().child(remoteFilePath);
		sr.getMetadata().addOnCompleteListener(new OnCompleteListener<StorageMetadata>() {
			@Override
			public void onComplete(@NonNull Task<StorageMetadata> task) {
				metadataCallback.onComplete(task);
			}
		});
	}

	/**
	 * Joins the root resource, a slash and the user id, then appends the backup resource with no
	 * separator added before it. With a null user the id segment is dropped, and the root is
	 * followed directly by the backup resource.
	 */
	public static String getUserBackupDir(Context context, FirebaseUser firebaseUser){
		String userDir = context.getString(R.string.user_remote_root_dir);
		if (firebaseUser != null){
			userDir += "/" + firebaseUser.getUid();
		}
		userDir += context.getString(R.string.backup_remote_dir);
		return userDir;
	}

	/**
	 * Builds the path the same way as getUserBackupDir, ending in the debug-log resource.
	 */
	public static String getUserDebugLogDir(Context context, FirebaseUser firebaseUser) {
		String userDir = context.getString(R.string.user_remote_root_dir);
		if (firebaseUser != null){
			userDir += "/" + firebaseUser.getUid();
		}
		userDir += context.getString(R.string.debug_log_remote_dir);
		return userDir;
	}
}
