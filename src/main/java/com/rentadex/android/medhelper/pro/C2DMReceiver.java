/*
 * Receives C2DM callbacks for the sender account passed to the base class. A new registration id
 * is forwarded to the app's server, and unregistering tells that server to drop the stored id.
 * Errors are only logged. Messages carrying extras are logged and handed to MessageHandler.
 */
package com.rentadex.android.medhelper.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMPrefs;
import com.google.android.c2dm.DeviceRegistrar;
import com.google.android.c2dm.MessageHandler;

import java.io.IOException;

public class C2DMReceiver extends C2DMBaseReceiver {
	public C2DMReceiver() {
		super("c2dm-sender@mail.example");
	}

	@Override
	public void onRegistered(Context context, String registrationId)
			throws IOException {
		Log.d("C2DM", "successfully registered with C2DM server");
		DeviceRegistrar.registerWithServer(context, registrationId);
	}

	@Override
	public void onUnregistered(Context context) {
		Log.d("C2DM", "successfully unregistered with C2DM server");
		// The callback carries no id, so the one saved in C2DMPrefs is sent to the server.
		DeviceRegistrar.unregisterWithServer(context, C2DMPrefs.getRegistrationid(context));
	}

	@Override
    public void onError(Context context, String errorId) {
        Log.e("C2DM", "error with C2DM receiver: " + errorId);

        if ("ACCOUNT_MISSING".equals(errorId)) {
        } else if ("AUTHENTICATION_FAILED".equals(errorId)) {
        } else if ("TOO_MANY_REGISTRATIONS".equals(errorId)) {
        } else if ("INVALID_SENDER".equals(errorId)) {
        } else if ("PHONE_REGISTRATION_ERROR".equals(errorId)) {
        }
    }
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Intents without extras are dropped without being logged or handled.
		if (extras != null)
		{
			Log.i("C2DM", "received message: " + extras.getString("message"));
			MessageHandler.handleMessage(context, intent);
		}
	}
}
