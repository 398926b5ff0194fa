/*
 * Reads an agreement text file from local storage and shows its whole text in an accept/decline
 * dialog, handing the given listener to that dialog. The title comes from a string resource and
 * the body is the loaded file, passed under the Bundle keys title and message.
 */
package com.rentadex.android.medhelper.util;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rentadex.android.medhelper.dialog.FragAcceptAgreement;
import com.rentadex.android.medhelper.listener.OnAcceptDeclineListener;
import com.rentadex.android.medhelper.root.R;

import java.io.File;
import java.net.URISyntaxException;

public class AcceptAgreementUtil {
	public static void showDialog(FragmentActivity fragactivity, String filepath, OnAcceptDeclineListener listener) {
		String message = "";
		try {
			message = FileUtil.loadfile(fragactivity, Uri.fromFile(new File(filepath)));
		} catch (URISyntaxException e) {
			// If the path cannot be turned into a URI for loading, no dialog is shown and the
			// listener is never handed on.
			e.printStackTrace();
			return;
		}
		Bundle b = new Bundle();
		b.putString("title", fragactivity.getString(R.string.agreement_title));
		b.putString("message", message);

		FragAcceptAgreement dialog = FragAcceptAgreement.newInstance(b, listener);
		dialog.show(fragactivity.getSupportFragmentManager(), "accept");
	}
}// class
