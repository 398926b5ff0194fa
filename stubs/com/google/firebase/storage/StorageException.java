/* Stand-in for the Firebase Storage exception, which no registry serves: carries an HTTP result code
 * (404 for a missing object, 0 for a local I/O error). */
package com.google.firebase.storage;

public class StorageException extends Exception {

	private final int mHttpResultCode;

	StorageException(String message, Throwable cause, int httpResultCode) {
		super(message, cause);
		mHttpResultCode = httpResultCode;
	}

	public static StorageException fromException(Throwable throwable) {
		if (throwable instanceof StorageException) {
			return (StorageException) throwable;
		}
		return new StorageException(throwable.getMessage(), throwable, 0);
	}

	public int getHttpResultCode() {
		return mHttpResultCode;
	}
}
