/* Stand-in helper, used only inside the stand-ins, that makes finished Tasks. */
package com.google.android.gms.tasks;

public final class Tasks {

	private Tasks() {
	}

	public static <T> Task<T> forResult(T result) {
		return new Task<T>(result, null) {
		};
	}

	public static <T> Task<T> forException(Exception exception) {
		return new Task<T>(null, exception) {
		};
	}
}
