package com.rentadex.android.medhelper.taskmanager;

import android.os.AsyncTask;

/**
 * A background task owned by a BusyTaskFragment. doInBackground runs off the UI thread; the
 * owner shows its busy indicator in the given BUSY style until the task is done, and hands
 * onPostExecute the result once it is resumed.
 */
public abstract class BusyAsyncTask<T> {

	private final BusyTaskFragment mOwner;
	private final int mBusyStyle;

	/**
	 * Every caller passes true as the last argument.
	 */
	public BusyAsyncTask(BusyTaskFragment owner, int busyStyle, boolean flag) {
		mOwner = owner;
		mBusyStyle = busyStyle;
	}

	protected abstract T doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(T result) {
	}

	public void execute() {
		mOwner.taskStarted(mBusyStyle);
		onPreExecute();
		new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				return BusyAsyncTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(final T result) {
				mOwner.runWhenReady(new Runnable() {
					@Override
					public void run() {
						mOwner.taskCompleted();
						BusyAsyncTask.this.onPostExecute(result);
					}
				});
			}
		}.execute();
	}
}
