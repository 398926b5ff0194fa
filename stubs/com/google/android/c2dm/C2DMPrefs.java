/* Stand-in for the C2DM preferences of the retired push service, which no registry serves: the
 * registration id in SharedPreferences, "-1" when none is stored. */
package com.google.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

public class C2DMPrefs {

	private static final String KEY_REGISTRATION_ID = "registrationid";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("c2dm", Context.MODE_PRIVATE);
	}

	public static String getRegistrationid(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "-1");
	}

	public static void setRegistrationid(Context context, String registrationId) {
		prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
	}
}
