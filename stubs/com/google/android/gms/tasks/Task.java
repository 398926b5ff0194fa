/* Stand-in for the Play services Task, which no registry serves: a task that is already finished when it is
 * made, so each listener runs at once, on the calling thread, when it is added. */
package com.google.android.gms.tasks;

public abstract class Task<T> {

	private final T mResult;
	private final Exception mException;

	protected Task(T result, Exception exception) {
		mResult = result;
		mException = exception;
	}

	public boolean isSuccessful() {
		return mException == null;
	}

	public T getResult() {
		return mResult;
	}

	public Exception getException() {
		return mException;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		if (isSuccessful()) {
			listener.onSuccess(mResult);
		}
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (!isSuccessful()) {
			listener.onFailure(mException);
		}
		return this;
	}

	public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
		try {
			return continuation.then(this);
		} catch (Exception e) {
			return Tasks.forException(e);
		}
	}
}
