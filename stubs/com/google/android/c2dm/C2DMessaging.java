/* Stand-in for C2DM registration of the retired push service, which no registry serves: it sends
 * nothing and only logs. */
package com.google.android.c2dm;

import android.content.Context;
import android.util.Log;

public class C2DMessaging {

	public static void register(Context context) {
		Log.i("C2DM", "register: the push service is retired, nothing is sent");
	}
}
