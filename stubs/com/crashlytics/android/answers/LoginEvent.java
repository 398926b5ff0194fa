/* Stand-in for the Answers login event, which no registry serves: collects its attributes for the log. */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginEvent {

	final Map<String, Object> mAttributes = new LinkedHashMap<String, Object>();

	public LoginEvent putMethod(String method) {
		mAttributes.put("method", method);
		return this;
	}

	public LoginEvent putSuccess(boolean success) {
		mAttributes.put("success", success);
		return this;
	}

	public LoginEvent putCustomAttribute(String key, String value) {
		mAttributes.put(key, value);
		return this;
	}
}
