/*
 * Sets the global level to "pro" before the base application's onCreate runs, so it is already set
 * there, then assigns the analytics key, starts Crashlytics through Fabric and registers for C2DM
 * messages.
 */
package com.rentadex.android.medhelper.pro;

import com.crashlytics.android.Crashlytics;
import com.google.android.c2dm.C2DMUtil;
import com.rentadex.android.medhelper.AppBase;
import com.rentadex.android.medhelper.Globo;

import io.fabric.sdk.android.Fabric;

public class App extends AppBase {



	public void onCreate() {
		
        Globo.level = "pro";


        super.onCreate();

		Globo.LOCALYTICS_APP_KEY = "YOUR_LOCALYTICS_APP_KEY";
        Fabric.with(this, new Crashlytics());
        C2DMUtil.register(this);
	}
	

	
	
}
