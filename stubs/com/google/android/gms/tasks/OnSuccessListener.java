/* Stand-in for the Play services task listener, which no registry serves. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
	void onSuccess(T result);
}
