package com.rentadex.android.medhelper.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.rentadex.android.medhelper.Globo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtilStatic {

    public static boolean is24hour() {

        boolean value;
        Context ctx = Globo.app;
        value=DateFormat.is24HourFormat(ctx);
        return value;
    }


    public static String getMedDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy");
        /*
         * Use UTC time zone to avoid conversion that we don't want
         * From the DatePicker fragment, we assume the timeless date as UTC and we don't
         * want the system to convert it accordingly to the selected time zone
         */
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date_picker_date = sdf.format(new Date(date));
        return date_picker_date;
    }

    public static String getDateTimeWithWeekday(long date) {

        SimpleDateFormat sdf;
        if (is24hour()) {
            sdf = new SimpleDateFormat("EEE, MMM dd, yyyy H:mm");
        } else {
            sdf = new SimpleDateFormat("EEE, MMM dd, yyyy h:mm a");
        }
        /*
         * It's not a mistake to use UTC here, we don't want to convert
         * date as it's a wall time date
         */
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String text = sdf.format(new Date(date));
        return text;
    }

    public static String getDateTime(long date) {

        SimpleDateFormat sdf;
        if (is24hour()) {
            sdf = new SimpleDateFormat("EEE, MMM dd, yyyy H:mm");
        } else {
            sdf = new SimpleDateFormat("EEE, MMM dd, yyyy h:mm a");
        }
        /*
         * It's not a mistake to use UTC here, we don't want to convert
         * date as it's a wall time date
         */
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String text = sdf.format(new Date(date));
        return text;
    }

    public static String timePickerToMedDate(int year, int month, int day) {

        Calendar cal=Calendar.getInstance();

        /*
         * Use UTC time zone to avoid conversion that we don't want
         * From the DatePicker fragment, we assume the timeless date as UTC and we don't
         * want the system to convert it accordingly to the selected time zone
         */

        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        cal.set(year,month,day);
        return getMedDate(cal.getTimeInMillis());
    }

    public static long timePickerToMillis(int year, int month, int day) {

        Calendar cal=Calendar.getInstance();

        /*
         * Use UTC time zone to avoid conversion that we don't want
         * From the DatePicker fragment, we assume the timeless date as UTC and we don't
         * want the system to convert it accordingly to the selected time zone
         */

        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Clears the current moment's time of day, so the same date always gives the same value.
        cal.clear();
        cal.set(year,month,day);
        return cal.getTimeInMillis();
    }

    public static int getYear(long date) {

        Calendar cal=Calendar.getInstance();

        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(date);
        return cal.get(Calendar.YEAR);
    }

    public static String intHourToString(long timeofday) {
        int hour = (int) (timeofday / 60);
        int min = (int) (timeofday % 60);
        Date date_hour = new Date();
        date_hour.setHours(hour);
        date_hour.setMinutes(min);

        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        String hour_time;
        if (is24hour()) {
            sdf = new SimpleDateFormat("H:mm");
        } else {
            sdf = new SimpleDateFormat("h:mm a");
        }
        hour_time = sdf.format(date_hour);
        return hour_time;
    }

    public static String datetimePickerToString(int y, int mo, int d, int h, int mi) {

        Calendar cal=Calendar.getInstance();

        /*
         * Use UTC time zone to avoid conversion that we don't want
         * From the DatePicker fragment, we assume the timeless date as UTC and we don't
         * want the system to convert it accordingly to the selected time zone
         */

        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        cal.set(y,mo,d,h,mi);
        return getDateTime(cal.getTimeInMillis());
    }

    public static long datetimePickerToMillis(int y, int mo, int d, int h, int mi) {

        Calendar cal=Calendar.getInstance();

        /*
         * Use UTC time zone to avoid conversion that we don't want
         * From the DatePicker fragment, we assume the timeless date as UTC and we don't
         * want the system to convert it accordingly to the selected time zone
         */

        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        cal.clear();
        cal.set(y,mo,d,h,mi,0);

        return cal.getTimeInMillis();
    }

    public static long truncateSeconds(long date) {
        Calendar cal=Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(date);
        cal.set(Calendar.MILLISECOND,0);
        cal.set(Calendar.SECOND,0);
        return cal.getTimeInMillis();
    }

    public static int timeofday(long date) {

        Calendar cal=Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(date);
        int hour=cal.get(Calendar.HOUR_OF_DAY);
        int min=cal.get(Calendar.MINUTE);
        int timeofday=hour*60+min;
        return timeofday;
    }

    public static long timeofdayToMillis(long timeofday, long medDate) {
        long millis=0;
        int min=(int) timeofday%60;
        int hour=(int) timeofday/60;
        Calendar cal=Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(medDate);
        cal.set(Calendar.HOUR_OF_DAY,hour);
        cal.set(Calendar.MINUTE, min);
        millis=cal.getTimeInMillis();
        return millis;
    }

    public static String differenceAsString(long date, long date2) {
        long mins = (date - date2)/1000/60;
        long hours = mins / 60;
        long day = hours / 24;

        long min = (mins % 60);
        long hour = (hours % 24);

        String result = "";
        if (day > 0 || day < 0) {
            result = day + Plural.s(" day",day) + " ";
        }
        if (hour > 0 || hour < 0) {
            result = result + hour + Plural.s(" hour",hour);
            result = result + " ";
        }
        result = result + min + Plural.s(" min",min);
        return result;
    }

    public static String getAge(long oldDate) {
        Calendar today= Calendar.getInstance();
        Calendar oldDateCal=Calendar.getInstance();
        oldDateCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        oldDateCal.setTimeInMillis(oldDate);
        int currYear, oldYear, age;
        currYear = today.get(Calendar.YEAR);

        oldYear = oldDateCal.get(Calendar.YEAR);

        age = currYear - oldYear;

        if (today.get(Calendar.MONTH) < oldDateCal.get(Calendar.MONTH)) {
            age--;
        } else if (today.get(Calendar.MONTH) == oldDateCal.get(Calendar.MONTH)){
            if (today.get(Calendar.DATE) < oldDateCal.get(Calendar.DATE)) {
                age--;
            }
        }
        if (age < 0) {
            return String.valueOf(0);
        } else {
            return String.valueOf(age);
        }
    }

    public static long differenceAsHours(long date1, long date2) {
        long mins = (date1 - date2)/1000/60;
        long hours = mins / 60;
        return hours;
    }

    public static long differenceAsMins(long date1, long date2) {
        long mins = (date1 - date2)/1000/60;
        mins = mins % 60;
        return mins;
    }

    public static int dayofMonth(long date){
        Calendar cal=Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(date);
        int day=cal.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    public static int dayofWeek(long date) {
        Calendar cal=Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(date);
        // Weekday numbers are Sun=1, Mon=2, Tues=3, ...
        int dayofweek=cal.get(Calendar.DAY_OF_WEEK);
        return dayofweek;
    }

    public static long yearLessThan2035(long date){
        Calendar cal=Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(date);
        int year= cal.get(Calendar.YEAR);
        if(year>2035){
            cal.set(Calendar.YEAR,2035);
            return cal.getTimeInMillis();
        } else {
            return date;
        }
    }
}
