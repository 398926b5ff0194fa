/* Stand-in for the Play services task continuation, which no registry serves. */
package com.google.android.gms.tasks;

public interface Continuation<T, R> {
	R then(Task<T> task) throws Exception;
}
