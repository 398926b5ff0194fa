/*
 * Offers one static entry point that accepts an Activity and changes no state.
 */
package com.rentadex.android.medhelper;

import android.app.Activity;

public class AddLauncher {
	static public void admob(Activity activity){
	}
}
