/* Stand-in for the Play services task listener, which no registry serves. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
	void onFailure(Exception e);
}
