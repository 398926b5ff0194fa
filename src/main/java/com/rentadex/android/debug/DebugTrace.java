/*
 * Builds a plain-text report of device details, a message and an exception's stack trace with its
 * chain of causes, then uploads it as an HTTP form POST on a background thread. post makes a
 * throwaway exception only to capture where it was called from. error assembles the text and a
 * file name from the package version, and sendToServer sends both fields without waiting for a
 * reply. All methods are static and share only the fixed endpoint.
 */
package com.rentadex.android.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.rentadex.android.medhelper.util.Report;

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

public class DebugTrace {
	/**
	 * Endpoint that every report from this class is posted to.
	 */
	private static String url = "http://crash.vendor.example/medtracker/debug/upload.php";

	static public void post(final Context c, String msg) {
		try {
			// Throwing and catching here records the current call stack, so the report's frames
			// start at post and show its caller.
			throw (new Exception());
		} catch (Exception e) {
			DebugTrace.error(c, e, msg);
		}
	}

	/**
	 * Report order: device info, the message, e.toString(), e's frames, then a Cause header with
	 * the chain of causes. The Context supplies the version used in the file name.
	 */
	static public void error(final Context c, Exception e, String msg) {
		String stacktrace = DebugTrace.buildInfo();
		stacktrace += "\n\n";
		stacktrace += "--------- Debug Message ---------\n\n";
		stacktrace += msg;
		stacktrace += "\n\n";
		stacktrace += "-------------------------------\n\n";
		StackTraceElement[] arr = e.getStackTrace();
		stacktrace += e.toString() + "\n\n";
		stacktrace += "--------- Stack trace ---------\n\n";
		int i;
		for (i = 0; i < arr.length; i++) {
			stacktrace += "    " + arr[i].toString() + "\n";
		}
		stacktrace += "-------------------------------\n\n";
		stacktrace += "--------- Cause ---------\n\n";
		// Appends every cause below e in order, nearest first.
		stacktrace += DebugTrace.cause(e, stacktrace);

		// If the package lookup fails, the name stays empty and the code stays 0, giving
		// "X0V.stacktrace"; with code 12 and name 1.4 the file is "X12V1.4.stacktrace".
		String versionName = "";
		PackageManager pm = c.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
			Report.error(e2);
		}
		// name the stacktrace file according to the versionCode
		String filename = "X" + versionCode + "V" + versionName + ".stacktrace";

		// send the report to the crash server
		DebugTrace.sendToServer(stacktrace, filename);
	}

	// appends the chain of causes with their stack traces
	static private String cause(Throwable e, String stacktrace) {
		Throwable cause;
		StackTraceElement[] arr;
		String str = "";
		// Recurses one level per cause: for e caused by A caused by B, this call writes A, the
		// call on A writes B, and the call on B adds nothing.
		cause = e.getCause();
		if (cause != null) {
			str += cause.toString() + "\n\n";
			arr = cause.getStackTrace();
			for (int i = 0; i < arr.length; i++) {
				str += "    " + arr[i].toString() + "\n";
			}
			str += "-------------------------------\n\n";
			if (e.getCause() != null) {
				str += cause(e.getCause(), str);
			}
		}
		return str;
	}

	/**
	 * Returns right after starting the thread, so error never blocks on the network and never
	 * learns whether the upload failed.
	 */
	static private void sendToServer(final String stacktrace,
			final String filename) {
		// Create a new HttpClient and Post Header
		Thread t = new Thread(new Runnable() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(DebugTrace.url);

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("filename", filename));
				nameValuePairs.add(new BasicNameValuePair("stacktrace",
						stacktrace));

				// Encoding errors and network failures are both IOExceptions here and are only
				// printed.
				try {
					// Execute HTTP Post Request
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							HTTP.UTF_8));
					httpclient.execute(httppost);

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Releasing the client in finally frees its connections even when execute
					// throws.
					httpclient.getConnectionManager().shutdown();
				}
			}
		});

		t.start();
	}

	/**
	 * One labelled line per android.os.Build field, placed at the top of each report.
	 */
	static private String buildInfo() {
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
