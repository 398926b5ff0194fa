/*
 * Process-wide mutable settings held in static fields, with a private constructor so no instance
 * is made. Other classes read and write them directly: App sets level to "root", and LT reads app
 * for its string resources.
 */
package com.rentadex.android.medhelper;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;

public class Globo {
	public static Application app;

	public static String LOCALYTICS_APP_KEY="";

	public static Handler dbHandler;

	// timer alarm
	public static boolean repeating = true;
	public static Uri repeatingUri;

	public static boolean localytics = true;
	public static String reportserver = "http://reports.vendor.example/";

	public static boolean debug = false;
	public static boolean isbeta = false;

	private Globo() {

	}

	public static int tabprofile = 0;
	public static int tabprescription = 0;
	public static String level = "lite";
}
