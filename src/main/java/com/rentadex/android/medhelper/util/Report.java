/*
 * Thin wrappers over Crashlytics: message logs a custom Answers event named by the text, login
 * logs a login event with the user id under a "Name" attribute, and error records a non-fatal
 * exception.
 */
package com.rentadex.android.medhelper.util;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;

public class Report {
    public static void message(String message) {
        Answers.getInstance().logCustom(new CustomEvent(message));
    }

    public static void login(String method, boolean success, String userId ) {

        LoginEvent le = new LoginEvent()
                .putMethod(method)
                .putSuccess(success)
                .putCustomAttribute("Name", userId);
        Answers.getInstance().logLogin(le);
    }

    public static void error(Throwable e) {
        Crashlytics.getInstance().core.logException(e);
    }

}
