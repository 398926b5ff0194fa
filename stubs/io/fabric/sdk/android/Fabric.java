/* Stand-in for the Fabric SDK, which no registry serves: starting it only logs the kits. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	private static final Fabric sInstance = new Fabric();

	public static Fabric with(Context context, Object... kits) {
		for (Object kit : kits) {
			Log.i("Fabric", "with " + kit.getClass().getSimpleName());
		}
		return sInstance;
	}
}
