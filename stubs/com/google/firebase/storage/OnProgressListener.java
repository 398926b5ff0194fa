/* Stand-in for the Firebase Storage progress listener, which no registry serves. */
package com.google.firebase.storage;

public interface OnProgressListener<T> {
	void onProgress(T snapshot);
}
