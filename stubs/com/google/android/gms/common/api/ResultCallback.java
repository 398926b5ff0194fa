/* Stand-in for the Play services result callback, which no registry serves. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
