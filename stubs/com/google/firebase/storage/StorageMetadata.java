/* Stand-in for the Firebase Storage metadata, which no registry serves: the stored file's update time. */
package com.google.firebase.storage;

public class StorageMetadata {

	private final long mUpdatedTimeMillis;

	StorageMetadata(long updatedTimeMillis) {
		mUpdatedTimeMillis = updatedTimeMillis;
	}

	public long getUpdatedTimeMillis() {
		return mUpdatedTimeMillis;
	}
}
