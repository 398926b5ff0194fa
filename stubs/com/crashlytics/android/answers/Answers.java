/* Stand-in for the Answers analytics SDK, which no registry serves: events go to the log. */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

	private static final Answers sInstance = new Answers();

	public static Answers getInstance() {
		return sInstance;
	}

	public void logCustom(CustomEvent event) {
		Log.i("Answers", "custom: " + event.mName);
	}

	public void logLogin(LoginEvent event) {
		Log.i("Answers", "login: " + event.mAttributes);
	}
}
