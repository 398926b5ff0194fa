/* Stand-in for the Crashlytics SDK, which no registry serves: reported exceptions go to the log. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	private static Crashlytics sInstance;

	public final Core core = new Core();

	public Crashlytics() {
		sInstance = this;
	}

	public static Crashlytics getInstance() {
		if (sInstance == null) {
			sInstance = new Crashlytics();
		}
		return sInstance;
	}

	public static class Core {

		public void logException(Throwable throwable) {
			Log.e("Crashlytics", "logException", throwable);
		}
	}
}
