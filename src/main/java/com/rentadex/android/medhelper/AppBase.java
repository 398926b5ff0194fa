package com.rentadex.android.medhelper;

import android.app.Application;

import com.rentadex.android.medhelper.db.DBHandler;
import com.rentadex.android.medhelper.storage.MedPrefs;

import roboguice.RoboGuice;

/**
 * Application base of App and pro.App: the start-up that every build shares.
 */
public class AppBase extends Application {

	public void onCreate() {
		super.onCreate();
		Globo.app = this;
		// No annotation database is generated, so RoboGuice must not look for one.
		RoboGuice.setUseAnnotationDatabases(false);
		DBHandler.init();
		new Initializer().Initialize(this);
		// The reminder sound; the preferences screen sets it again when it changes.
		Globo.repeatingUri = MedPrefs.getInstance(this).getRingtone();
	}
}
