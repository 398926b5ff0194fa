/*
 * start and finish both just re-arm the appointment alarm with Globo.app as context.
 */
package com.rentadex.android.medhelper.reminder;

import com.rentadex.android.medhelper.Globo;

public class SetAppointment {

    public static void start() {
        finish();
    }

    public static void finish() {
        AppointmentUtil.initializeAlarm(Globo.app);
    }

}
