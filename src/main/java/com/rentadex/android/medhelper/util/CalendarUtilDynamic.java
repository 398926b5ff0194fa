package com.rentadex.android.medhelper.util;

import java.util.Calendar;

/**
 * Day arithmetic on dynamic times (real epoch millis read in the device zone).
 */
public class CalendarUtilDynamic {

    public static long startOfDayInMillis(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
