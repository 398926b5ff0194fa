/*
 * Formats and converts epoch milliseconds for display and for date and time pickers, using the
 * default time zone and locale. Times of day are kept as minutes since midnight: timeofday
 * produces them, and intHourToString and timeofdayToMillis read them. The display formats switch
 * between 12-hour and 24-hour styles according to the device setting read through is24hour.
 */
package com.rentadex.android.medhelper.util;

import android.text.format.DateFormat;

import com.rentadex.android.medhelper.Globo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtilDynamic {

    public static boolean is24hour() {
        return DateFormat.is24HourFormat(Globo.app);
    }

    public static String getMedDate(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
        Date date = new Date(milliseconds);
        return sdf.format(date);
    }

    public static String getDateTime(long milliseconds) {
        SimpleDateFormat sdf;
        if (is24hour()) {
            sdf = new SimpleDateFormat("EEE, MMM dd, yyyy H:mm"); //Wed, Jun 07, 2017 17:00
        } else {
            sdf = new SimpleDateFormat("EEE, MMM dd, yyyy h:mm a"); //Wed, Jun 07, 2017 5:00 PM
        }
        Date date = new Date(milliseconds);
        return sdf.format(date);
    }

    public static String getShortDateTime(long milliseconds) {
        SimpleDateFormat sdf;
        if (is24hour()) {
            sdf = new SimpleDateFormat("EEE, MMM dd, H:mm"); //Wed, Jun 07, 17:00
        } else {
            sdf = new SimpleDateFormat("EEE, MMM dd, h:mm a"); //Wed, Jun 07, 5:00 PM
        }
        Date date = new Date(milliseconds);
        return sdf.format(date);
    }

    public static String timePickerToMedDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // monthOfYear is zero-based as in Calendar; the hour, minute, second and millisecond keep
        // the current time's values.
        cal.set(year, monthOfYear, dayOfMonth);

        long longDate = cal.getTimeInMillis(); // mstimestamp

        return getMedDate(longDate);
    }


    public static long timePickerToMillis(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance(); // default current datetime
        cal.set(year, monthOfYear, dayOfMonth);

        return cal.getTimeInMillis();
    }

    /**
     * hour is minutes since midnight; e.g. 810 gives h 13 and m 30, shown as 13:30 or 1:30 PM.
     */
    public static String intHourToString(long hour) {
        int h = (int) (hour / 60);
        int m = (int) (hour % 60);

        // Only hours and minutes are set on the current date, and the patterns print nothing else.
        Date d = new Date();
        d.setHours(h);
        d.setMinutes(m);
        SimpleDateFormat format = new SimpleDateFormat("h:mm a");
        if (is24hour()) {
            format = new SimpleDateFormat("H:mm");
        } else {
            format = new SimpleDateFormat("h:mm a");
        }

        return format.format(d);
    }

    public static String datetimePickerToString(int year, int monthOfYear, int dayOfMonth, int hourofday, int minute) {
        Calendar cal = Calendar.getInstance();
        // Seconds and milliseconds are not cleared, so they carry over from the current time.
        cal.set(year, monthOfYear, dayOfMonth, hourofday, minute);


        return getDateTime(cal.getTimeInMillis());
    }

    public static long datetimePickerToMillis(int year, int monthOfYear, int dayOfMonth, int hourofday, int minute) {
        Calendar cal = Calendar.getInstance(); // default current datetime
        cal.set(year, monthOfYear, dayOfMonth, hourofday, minute);

        return cal.getTimeInMillis();
    }

    public static int timeofday(long mstimestamp) {
        Calendar mstime = Calendar.getInstance();
        mstime.setTimeInMillis(mstimestamp);

        int natural_hour = mstime.get(Calendar.HOUR_OF_DAY);
        int minute = mstime.get(Calendar.MINUTE);

        // E.g. 17:05 local time gives 1025; the range is 0 to 1439.
        return 60 * natural_hour + minute;
    }

    public static long timeofdayToMillis(long timeofdayInt, long millisSinceEpoch) {
        // timeofdayInt is the number of minutes since midnight
        int minutes = (int) timeofdayInt % 60;
        int hours = (int) timeofdayInt / 60;
        // E.g. 1025 sets hours to 17 and minutes to 5 on the day of millisSinceEpoch; its seconds
        // and milliseconds are kept.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millisSinceEpoch);
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        return cal.getTimeInMillis();
    }

    public static String differenceAsString(long datesmillis, long now) {
        String string = "";

        // Every part comes from integer division, which truncates toward zero, so a past time
        // gives negative parts; e.g. minus 90 minutes gives -1 hour and -30 min.
        datesmillis = datesmillis - now;

        long minuteDiff = datesmillis / 1000 / 60;
        long hourDiff   = minuteDiff / 60;
        long dayDiff    = hourDiff / 24;

        long minutes = minuteDiff % 60;
        long hours   = hourDiff % 24;
        long days    = dayDiff;

        // Days and hours are left out when zero, while minutes are always shown; e.g. 90,060,000
        // ms gives 1501 minutes, which splits into 1 day, 1 hour and 1 min.
        if(days > 0 || days < 0) {
            string = days + Plural.s(" day", days) + " ";
        }

        if(hours > 0 || hours < 0) {
            string += hours + Plural.s(" hour", hours) + " ";
        }

        string += minutes + Plural.s(" min", minutes);

        return string;
    }

    public static long differenceAsHours(long datesmillis, long now) {
        datesmillis = datesmillis - now;
        // Total whole hours, truncated toward zero, with no wrap at 24.
        return datesmillis / 1000 / 60 / 60;
    }

    public static long differenceAsMins(long datesmillis, long now) {
        datesmillis = datesmillis - now;
        // Only the minutes left after whole hours; e.g. 150 minutes gives 30.
        return datesmillis / 1000 / 60 % 60;
    }

    public static int dayofMonth(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);

        return c.get(Calendar.DATE);
    }

    public static int dayofWeek(long date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);

        // Calendar numbering runs from Sunday as 1 through Saturday as 7.
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static long yearLessThan2035(long mstimestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mstimestamp);
        // Years after 2035 are pulled back to 2035, keeping month, day and time; 2035 and earlier
        // pass through unchanged.
        if (cal.get(Calendar.YEAR) > 2035){
            cal.set(Calendar.YEAR, 2035);
            mstimestamp = cal.getTimeInMillis();
        }
        return mstimestamp;
    }
}// class
