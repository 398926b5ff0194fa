/* Stand-in for the Firebase Storage upload task, which no registry serves: finished when made. */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

	UploadTask(TaskSnapshot snapshot, Exception exception) {
		super(snapshot, exception);
	}

	/**
	 * This fires once, and only on success, whereas Firebase reports progress while the upload
	 * runs.
	 */
	public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
		if (isSuccessful()) {
			listener.onProgress(getResult());
		}
		return this;
	}

	public static class TaskSnapshot {

		private final long mBytesTransferred;
		private final long mTotalByteCount;

		TaskSnapshot(long bytesTransferred, long totalByteCount) {
			mBytesTransferred = bytesTransferred;
			mTotalByteCount = totalByteCount;
		}

		public long getBytesTransferred() {
			return mBytesTransferred;
		}

		public long getTotalByteCount() {
			return mTotalByteCount;
		}
	}
}
