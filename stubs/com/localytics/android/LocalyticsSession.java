/* Stand-in for the Localytics session, which no registry serves: no network, each call only logs. */
package com.localytics.android;

import android.content.Context;
import android.util.Log;

public class LocalyticsSession {

	private static final String TAG = "Localytics";

	public LocalyticsSession(Context context, String appKey) {
	}

	public void open() {
		Log.d(TAG, "open");
	}

	public void upload() {
		Log.d(TAG, "upload");
	}

	public void close() {
		Log.d(TAG, "close");
	}
}
