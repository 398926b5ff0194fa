package com.rentadex.android.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Uncaught-exception handler that uploads a crash report and then passes the crash on to the
 * handler that was in place before it.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
	private String url = "http://crash.vendor.example/medtracker/stack/upload.php";
	private Thread.UncaughtExceptionHandler defaultUEH;
	private Context app;

	public TopExceptionHandler(Context context) {
		// The default handler in force at construction time is the one every crash is forwarded
		// to.
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.app = context;
	}

	public void uncaughtException(Thread t, Throwable e) {
		String stacktrace = this.buildInfo();
		StackTraceElement[] arr = e.getStackTrace();
		stacktrace += e.toString() + "\n\n";
		stacktrace += "--------- Stack trace ---------\n\n";
		for (int i = 0; i < arr.length; i++) {
			stacktrace += "    " + arr[i].toString() + "\n";
		}
		stacktrace += "-------------------------------\n\n";
		// if the exception was thrown in a background thread inside
		// AsyncTask, then the actual exception can be found with getCause
		stacktrace += "--------- Cause ---------\n\n";
		Throwable cause = e.getCause();
		// Only the first level of cause is written. Causes nested deeper are left out.
		if (cause != null) {
			stacktrace += cause.toString() + "\n\n";
			arr = cause.getStackTrace();
			for (int i = 0; i < arr.length; i++) {
				stacktrace += "    " + arr[i].toString() + "\n";
			}
		}
		stacktrace += "-------------------------------\n\n";

		String versionName = "";
		PackageManager pm = null;
		PackageInfo pi = null;
		int versionCode = 0;
		// query versionCode
		pm = app.getPackageManager();
		try {
			pi = pm.getPackageInfo(app.getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		// name the stacktrace file according to the versionCode
		String filename = "X" + versionCode + "V" + versionName + ".stacktrace";

		// send the report to the crash server
		sendToServer(stacktrace, filename);

		// then we call the DefaultExceptionHandler to handle the rest
		defaultUEH.uncaughtException(t, e);


	}

	/**
	 * Runs the upload on its own thread because this is called on the crashing thread, which may
	 * be the main thread.
	 */
	private void sendToServer(final String stacktrace, final String filename) {
		// Create a new HttpClient and Post Header
		Thread t = new Thread(new Runnable() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("filename", filename));
				nameValuePairs.add(new BasicNameValuePair("stacktrace",
						stacktrace));

				try {
					// Execute HTTP Post Request
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							HTTP.UTF_8));
					httpclient.execute(httppost);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		t.start();
		// The crash is passed on only after the upload, since the default handler ends the
		// process; a server that never answers holds it up for at most 10 seconds.
		try {
			t.join(10000);
		} catch (InterruptedException e) {
		}
	}
	private String buildInfo() {
		String board = "Board:   " + Build.BOARD + "\n";
		board += "Brand:   " + Build.BRAND + "\n";
		board += "Display: " + Build.DISPLAY + "\n";
		board += "Model:   " + Build.MODEL + "\n";
		board += "Product: " + Build.PRODUCT + "\n";
		board += "Release: " + Build.VERSION.RELEASE + "\n";
		board += "ID:      " + Build.ID + "\n";
		return board;
	}

}
