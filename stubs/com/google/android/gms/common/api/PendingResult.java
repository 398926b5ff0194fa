/* Stand-in for the Play services pending result, which no registry serves: already finished, so the
 * callback runs at once. */
package com.google.android.gms.common.api;

public class PendingResult<R> {

	protected final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(mResult);
	}
}
