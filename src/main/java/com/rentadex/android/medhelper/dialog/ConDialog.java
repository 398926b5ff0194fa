/*
 * Builds the app's dialogs in pairs: each getDialog* method creates a themed dialog, and the
 * matching prepareDialog* method writes a title, message or picker values from a Bundle into that
 * same dialog before it is shown again. The prepare methods cast the dialog and look up its views
 * by id, so each needs the dialog made by its own factory, already created so that its views
 * exist. Picker values come from the bundle as UTC milliseconds or as minutes of the day, and the
 * repeat interval is kept in the default shared preferences.
 */
package com.rentadex.android.medhelper.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.ThemeUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class ConDialog {
    /**
     * Ids for the dialog kinds built below, grouped by tens: general alerts, progress, date and
     * time pickers, and preferences.
     */
    public final static int DIALOG_ABOUT = 1;
    public final static int DIALOG_ALERT = 2;
    public final static int DIALOG_CONFIRM = 3;
    public final static int DIALOG_PROGRESS_DOWNLOAD = 10;

    public final static int DIALOG_DATE = 20;
    public final static int DIALOG_TIME = 21;
    public final static int DIALOG_DATETIME = 30;

    public final static int DIALOG_PREF_REPEAT_INTERVAL = 40;


    /**
     * Reads the version name from the package manager; if the lookup fails, the version stays
     * empty and the message begins "Version: " with nothing after it.
     */
    public static Dialog getDialogAbout(final Context ctx) {

        PackageManager manager = ctx.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The anonymous subclass only calls super.onCreate, so it behaves like a plain AlertDialog
        // using the theme from ThemeUtil; the other factories follow the same pattern.
        AlertDialog dialog = new AlertDialog(ctx, ThemeUtil.getAlertTheme(ctx)) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
            }
        };
        dialog.setTitle(R.string.app_name);
        // The listener is empty; the AlertDialog closes itself after the button is clicked.
        dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.setMessage("Version: " + version + " \n\n"
                + ctx.getString(R.string.app_clause) + " \n\n");
        return dialog;
    }

    /**
     * Title and message come from the "title" and "message" keys; a missing key gives null, which
     * leaves that part empty.
     */
    public static Dialog getDialogAlert(final Context ctx, Bundle bundle) {

        String title = bundle.getString("title");
        String message = bundle.getString("message");

        D.D("dialogAlert" + title);
        AlertDialog dialog = new AlertDialog(ctx, ThemeUtil.getAlertTheme(ctx)) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
            }
        };
        dialog.setTitle(title);
        dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setMessage(message);

        return dialog;
    }

    /**
     * Overwrites the title and the message text of a dialog made by getDialogAlert, so the same
     * instance can show new content each time it is reopened.
     */
    public static void prepareDialogAlert(Dialog dialog, Bundle bundle) {

        String title = bundle.getString("title");
        dialog.setTitle(title);
        ((TextView) dialog.findViewById(android.R.id.message)).setText(bundle.getString("message"));
    }

    /**
     * The OK button runs the caller's listener, and Cancel only closes the dialog.
     */
    public static Dialog getDialogConfirm(final Context ctx, DialogInterface.OnClickListener onClickListener) {

        AlertDialog dialog = new AlertDialog(ctx, ThemeUtil.getAlertTheme(ctx)) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
            }
        };

        dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", onClickListener);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // A title and a non-null message are set here so the dialog builds its title and message
        // views, which prepareDialogConfirm then fills from its bundle.
        dialog.setTitle("x");
        dialog.setMessage("");

        return dialog;
    }

    public static void prepareDialogConfirm(Dialog dialog, Bundle bundle) {

        dialog.setTitle(bundle.getString("title"));
        ((TextView) dialog.findViewById(android.R.id.message)).setText(bundle.getString("message"));
    }

    /**
     * A cancelable spinner with no progress values; only the "message" key of the bundle is used.
     */
    public static Dialog getDialogProgressDownload(Context ctx, Bundle bundle) {
        String message = bundle.getString("message");
        Dialog dialog = new ProgressDialog(ctx, ThemeUtil.getAlertTheme(ctx));
        ((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ((ProgressDialog)dialog).setMessage(message);
        dialog.setCancelable(true);

        return dialog;
    }


    //////////////////////////////////////////////////////////////////
    //date , time, datetime
    public static Dialog getDialogDate(Context ctx, Bundle bundle, DatePickerDialog.OnDateSetListener listener) {

        //Load the current date
        Calendar c = Calendar.getInstance();
        // The picker opens on today's date in the device time zone; the bundle is not read here,
        // and prepareDialogDate moves the picker later.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dateDialog =
                new DatePickerDialog(ctx, ThemeUtil.getAlertTheme(ctx), listener, year, month, day);

        return dateDialog;
    }

    /**
     * Reads "time" as milliseconds, where a missing key reads as 0. Calendar months are
     * zero-based, the same as updateDate expects, so the month passes straight through.
     */
    public static void prepareDialogDate(Dialog dialog, Bundle bundle) {

        int year;
        int month;
        int day;
        //Restore values from bundle
        long time = bundle.getLong("time");
        Calendar cal = Calendar.getInstance();
        // The date is taken in UTC, so a stored time of 23:30 UTC shows that UTC day even on a
        // device whose local clock is already on the next day.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(time);
        year = cal.get(Calendar.YEAR);
        month =cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        ((DatePickerDialog) dialog).updateDate(year, month, day);
    }

    /**
     * Starts at 00:00 in 12-hour mode; prepareDialogTime sets the actual time.
     */
    public static Dialog getDialogTime(Context ctx, Bundle bundle, TimePickerDialog.OnTimeSetListener listener) {

        TimePickerDialog timeDialog =
                new TimePickerDialog(ctx, ThemeUtil.getAlertTheme(ctx), listener, 0, 0, false);
        return timeDialog;
    }

    public static void prepareDialogTime(Dialog dialog, Bundle bundle) {

        int hour;
        int minute;
        //Restore values from bundle (stored as minutes of the day)
        long time = bundle.getInt("hours");
        // For example, 615 gives hour 615/60 = 10 and minute 615%60 = 15, so 10:15; a missing key
        // reads as 0 and shows 00:00.
        hour = (int)(time/60);
        minute = (int)(time%60);

        ((TimePickerDialog) dialog).updateTime(hour, minute);
    }

    /**
     * Shows the caller's view, which must contain views with ids R.id.datepicker and
     * R.id.timepicker for prepareDialogDateTime to find.
     */
    public static Dialog getDialogDateTime(final Context ctx, DialogInterface.OnClickListener listener, View dateTimeView) {

        AlertDialog dialog = new AlertDialog(ctx, ThemeUtil.getAlertTheme(ctx)) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
            }
        };

        dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus first makes a picker commit any number still being typed before
                // the caller's listener runs.
                dateTimeView.clearFocus();
                listener.onClick(dialog, which);
            }
        });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // prepareDialogDateTime replaces this title with the bundle's "title".
        dialog.setTitle("x");

        dialog.setView(dateTimeView);

        return dialog;
    }

    /**
     * Sets both pickers from one instant read in UTC: the bundle's "time" when useBundleTime is
     * true, otherwise the value returned by Clock.newStatic().
     */
    public static void prepareDialogDateTime(Dialog dialog, Bundle bundle, boolean useBundleTime) {

        dialog.setTitle(bundle.getString("title"));
        long time = bundle.getLong("time");
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        if(useBundleTime) {
            cal.setTimeInMillis(time);
        }else{
            cal.setTimeInMillis(Clock.newStatic());
        }
        int year = cal.get(Calendar.YEAR);
        int month =cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // setHour and setMinute exist only from API 23, so older devices use the deprecated
        // setters, which take the same values.
        if (Build.VERSION.SDK_INT >= 23) {
            //noinspection ResourceType
            ((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(hour);
            //noinspection ResourceType
            ((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(minute);
        } else {
            //noinspection deprecated
            ((TimePicker) dialog.findViewById(R.id.timepicker)).setCurrentHour(hour);
            //noinspection deprecated
            ((TimePicker) dialog.findViewById(R.id.timepicker)).setCurrentMinute(minute);
        }
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month, day);
    }



    /**
     * Inflates the interval layout, whose EditText has the id R.id.pref_edittext. On OK the text
     * is parsed as a float and stored under "pref_repeat_interval", so "20" stores 20.0.
     */
    public static Dialog getDialogPrefRepeatInterval(final Context ctx, Bundle bundle) {

        String title = bundle.getString("title");

        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = li.inflate(R.layout.pref_alert_repeat_interval, null);

        AlertDialog dialog = new AlertDialog(ctx, ThemeUtil.getAlertTheme(ctx)) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
            }
        };


        dialog.setTitle(title);
        dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String stringValue = ((EditText) view.findViewById(R.id.pref_edittext)).getEditableText().toString();

                float value;
                // An empty field, or text that is not a number such as a lone ".", stores 14.5.
                if(stringValue.equals("")) {
                    value =  14.5f;
                }else{
                    try {
                        value = Float.valueOf(stringValue);
                    } catch (NumberFormatException e) {
                        value =  14.5f;
                    }
                }

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                // commit writes synchronously, so the value is saved before the click handler
                // returns.
                sp.edit().putFloat("pref_repeat_interval", value).commit();
            }
        });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setView(view);
        return dialog;
    }

    /**
     * Shows the stored interval, or 15.0 when none is stored, as text; a stored 20 appears as
     * "20.0".
     */
    public static void prepareDialogPrefRepeatInterval(Dialog dialog, Bundle bundle, Context ctx) {

        String title = bundle.getString("title");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        float value = sp.getFloat("pref_repeat_interval" , 15.0f);

        dialog.setTitle(title);
        ((EditText) dialog.findViewById(R.id.pref_edittext)).setText("" + value);
    }

}
