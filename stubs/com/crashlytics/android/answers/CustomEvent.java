/* Stand-in for the Answers custom event, which no registry serves. */
package com.crashlytics.android.answers;

public class CustomEvent {

	final String mName;

	public CustomEvent(String name) {
		mName = name;
	}
}
