package com.rentadex.android.medhelper.frag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rentadex.android.medhelper.db.SDB;

import org.robolectric.android.controller.ActivityController;

import static com.rentadex.android.medhelper.AppTestBase.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of these screens share: a profile to work in, and the user's steps (menu items,
 * fields, confirmations, coming back to a screen, waiting for a list's loader).
 */
final class Screens {

    private Screens() {
    }

    /** A profile row, as EditProfile stores it; returns its id. */
    static long addProfile(String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        return SDB.get().insert("user", null, cv);
    }

    /** How many rows the query finds. */
    static int count(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        Cursor c = SDB.get().rawQuery(sql, values);
        int count = c.getCount();
        c.close();
        return count;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an action-bar item and returns the intent of the screen it opens (or null). */
    static Intent menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses OK on the confirmation dialog shown under the tag. */
    static void confirm(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens the date-time picker with the button and sets the date (month 0-based) and time on it.
     */
    static void pickTime(FragmentActivity activity, int buttonId, int year, int month, int day, int hour, int minute) {
        activity.findViewById(buttonId).performClick();
        idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("changetime");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The user comes back to the screen after another one finished. */
    static <T extends Activity> T back(ActivityController<T> controller) {
        controller.pause().stop().start().resume();
        idle();
        return controller.get();
    }

    /** The list of the screen once its loader has delivered the expected number of rows. */

    /** The text of the view with this id in the list's row at the position. */
    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the list's row at the position and returns the intent of the screen it opens. */
    static Intent tap(Activity activity, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertShown(boolean shown, Activity activity, int id) {
        assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
    }
}
