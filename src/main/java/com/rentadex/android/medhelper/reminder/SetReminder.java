/*
 * start and finish both log a debug line and re-arm the medication reminder alarm with Globo.app.
 */
package com.rentadex.android.medhelper.reminder;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.Globo;

public class SetReminder {

    public static void start() {
        finish();
    }

    public static void finish() {
        D.D("setReminder.finish");
        AlarmReminder.initializeAlarm(Globo.app);
    }

}
