/*
 * Sets the shared level to "root" so the value is in place when AppBase.onCreate runs.
 */
package com.rentadex.android.medhelper;

public class App extends AppBase {
	public void onCreate() {
		Globo.level = "root";
		super.onCreate();
	}
}
