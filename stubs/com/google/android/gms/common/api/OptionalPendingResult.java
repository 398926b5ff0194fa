/* Stand-in for the Play services optional pending result, which no registry serves: always done. */
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> extends PendingResult<R> {

	public OptionalPendingResult(R result) {
		super(result);
	}

	public boolean isDone() {
		return true;
	}

	public R get() {
		return mResult;
	}
}
