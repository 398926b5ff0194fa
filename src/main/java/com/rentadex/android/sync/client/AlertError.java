/*
 * Turns a sync error code into a user-facing message and shows it in a FragAlert dialog titled
 * "Error". The code is compared against ErrorCode constants, so callers should pass an ErrorCode
 * value such as ErrorResult.errorcode or NetworkException.code, not an HTTP status.
 */
package com.rentadex.android.sync.client;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rentadex.android.medhelper.dialog.FragAlert;

public class AlertError {

    public static void show(FragmentActivity activity, int statuscode){

        String msg = "";

        switch(statuscode){

            case ErrorCode.ACCESS_INVALID:
                msg = "Connection could not be validated.";
                break;
            case ErrorCode.DEVICE_NOTFOUND:
                msg = "Device deleted from account, unregistering of device may be required.";
                break;
            case ErrorCode.ACCOUNT_NOTFOUND:
                msg = "Account unavailable, unregistering of device may be required.";
                break;
            case ErrorCode.API_MISMATCH:
                msg = "Client out of date, update required.";
                break;
            case ErrorCode.LOGIN_FAIL:
                msg = "Authentication failed, check password.";
                break;
            case ErrorCode.LOGIN_EXPIRED:
                msg = "Account Expired, check billing status.";
                break;
            case ErrorCode.LOGIN_LOCKED:
                msg = "Account Locked, contact support.";
                break;
            case ErrorCode.LOGIN_DISABLED:
                msg = "Account pending, email confirmation required.";
                break;
            case ErrorCode.NETWORK:
                msg = "Network error, check connection";
                break;
            // Codes without a case, such as ACCESS_EXPIRED, LIMIT_CONNECTION or GENERAL_FAILURE,
            // fall through to this message.
            default:
                msg = "Unknown error.";
        }


        // FragAlert receives its text through the "title" and "message" bundle keys. The dialog is
        // added with the tag "dialogAlert".
        Bundle bundle = new Bundle();
        bundle.putString("title", "Error");
        bundle.putString("message", msg);

        FragAlert fragAlert = FragAlert.newInstance(bundle);
        fragAlert.show(activity.getSupportFragmentManager(), "dialogAlert");
    }

}
