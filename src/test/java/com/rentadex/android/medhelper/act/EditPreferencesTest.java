/*
 * Drives the preferences screen the way a user reaches it: from the home screen's menu item to the
 * started EditPreferences. Tests then tap rows by preference key and answer the dialogs those rows
 * open. Helpers find a row by comparing each adapter item's key and click it through the list's
 * item-click path. They read the latest dialog Robolectric recorded, so each dialog helper must
 * follow the tap that opened that dialog. Each test checks what the choice changed: the stored
 * preference, the drawn summary, a later screen, a posted notification or the next started
 * activity.
 */
package com.rentadex.android.medhelper.act;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.act2.ActionBackup;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.act2.EditVitals;
import com.rentadex.android.medhelper.act2.ListVitals;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.ThemeUtil;
import com.rentadex.android.medhelper.util.UnitMeasure;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tools > Preferences: theme, units, the reminder repeat interval and the test notification.
 */
public class EditPreferencesTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private EditPreferences openPreferences() {
        // The preferences activity is started from the intent the home screen actually sent, so it
        // carries whatever extras the home screen adds.
        Dashboard home = start(Dashboard.class, new Intent(app, Dashboard.class));
        shadowOf(home).clickMenuItem(R.id.ACTION_PREFERENCES);
        return start(EditPreferences.class, shadowOf(home).getNextStartedActivity());
    }

    /**
     * The position of the preference's row on the screen.
     */
    private static int row(EditPreferences screen, String key) {
        ListAdapter adapter = screen.getListView().getAdapter();
        // Linear scan over the adapter items; fail throws, so the -1 below is only there to
        // satisfy the compiler.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        fail("no preference " + key);
        return -1;
    }

    /**
     * Taps the preference's row on the screen.
     */
    private static void tap(EditPreferences screen, String key) {
        ListView list = screen.getListView();
        int i = row(screen, key);
        // performItemClick goes through the list's item-click listener, the same path a finger tap
        // takes, and idle follows before the caller reads the result.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    /**
     * The summary that the preference's row draws.
     */
    private static String drawnSummary(EditPreferences screen, String key) {
        ListView list = screen.getListView();
        // The row is built afresh from the adapter, so the summary read is what the row would draw
        // now, not text left in an old view.
        View view = list.getAdapter().getView(row(screen, key), null, list);
        return ((TextView) view.findViewById(android.R.id.summary)).getText().toString();
    }

    /**
     * Picks a row of the list dialog that is showing.
     */
    private static void choose(int position) {
        // getLatestDialog returns the dialog shown last, so choose must come right after the tap
        // that opened the list dialog.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    private static EditText repeatIntervalField() {
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pref_edittext);
    }

    /**
     * Types into the repeat interval dialog and presses OK.
     */
    private static void enterRepeatInterval(String minutes) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        repeatIntervalField().setText(minutes);
        // The positive button runs the dialog's own OK handling, so any parsing of the typed text
        // happens as it would on a device.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private float repeatInterval() {
        // The default of 0 is what a test sees if nothing was stored under this key.
        return PreferenceManager.getDefaultSharedPreferences(app).getFloat("pref_repeat_interval", 0);
    }

    @Test
    public void switchingTheThemeToDarkRestartsTheHomeScreenDark() {
        EditPreferences screen = openPreferences();
        tap(screen, "pref_theme");
        // The test expects the dark colour afterwards, so position 1 is the dark entry of the
        // theme list.
        choose(1);

        // The preference screen must restart the home screen with the THEMECHANGED extra; starting
        // Dashboard from that same intent then checks that list_primary resolves to the dark
        // colour.
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertTrue(restart.hasExtra(Dashboard.THEMECHANGED));
        Dashboard home = start(Dashboard.class, restart);
        assertEquals(home.getColor(R.color.list_primary_dark), ThemeUtil.getColor(home, R.attr.list_primary));
    }

    @Test
    public void choosingCelsiusMakesTheVitalsScreenUseCelsius() {
        ContentValues profile = new ContentValues();
        profile.put("name", "Pat");
        // A profile row is stored first because the vitals list is opened for this single profile
        // id.
        long profileId = SDB.get().insert("user", null, profile);
        EditPreferences screen = openPreferences();
        tap(screen, "pref_unit_temperature");
        choose(0);
        assertEquals("°C", screen.findPreference("pref_unit_temperature").getSummary());
        // A fresh UnitMeasure reads the stored unit, which shows that the choice was saved and not
        // only displayed.
        assertEquals("°C", new UnitMeasure().getTemperatureUnit());

        ListVitals list = start(ListVitals.class, new Intent(app, ListVitals.class).putExtra("singleprofileid", profileId));
        shadowOf(list).clickMenuItem(R.id.ACTION_ADD);
        EditVitals vitals = start(EditVitals.class, shadowOf(list).getNextStartedActivity());
        assertEquals(View.VISIBLE, vitals.findViewById(R.id.wrap_temperature_celcius).getVisibility());
        assertEquals(View.GONE, vitals.findViewById(R.id.wrap_temperature_fahrenheit).getVisibility());
    }

    @Test
    public void choosingPercentForHba1cDrawsThePercentSign() {
        EditPreferences screen = openPreferences();
        tap(screen, "pref_unit_hba1c");
        choose(1);
        assertEquals("%", drawnSummary(screen, "pref_unit_hba1c"));
        // The second check opens a new preferences screen, so the summary must come from the
        // stored value and not from the first screen's state.
        assertEquals("%", drawnSummary(openPreferences(), "pref_unit_hba1c"));
    }

    @Test
    public void theRepeatIntervalDialogShowsTheStoredMinutesAndStoresTheMinutesTyped() {
        // commit writes synchronously, so the value is stored before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("pref_repeat_interval", 30f).commit();
        EditPreferences screen = openPreferences();
        tap(screen, "pref_repeat_interval");
        // The stored float 30 is shown as "30.0", the form Float's string conversion produces.
        assertEquals("30.0", repeatIntervalField().getText().toString());
        enterRepeatInterval("7.5");
        assertEquals(7.5f, repeatInterval(), 0f);
    }

    @Test
    public void anEmptyRepeatIntervalStoresFourteenAndAHalfMinutes() {
        EditPreferences screen = openPreferences();
        tap(screen, "pref_repeat_interval");
        // An empty field must store 14.5 minutes.
        enterRepeatInterval("");
        assertEquals(14.5f, repeatInterval(), 0f);
    }

    @Test
    public void aLoneDecimalPointStoresWhatAnEmptyRepeatIntervalStores() {
        EditPreferences screen = openPreferences();
        tap(screen, "pref_repeat_interval");
        // A lone point parses to nothing, so it must store the same 14.5 as an empty field.
        enterRepeatInterval(".");
        assertEquals(14.5f, repeatInterval(), 0f);
    }

    @Test
    public void theTestPreferencePostsANotification() {
        EditPreferences screen = openPreferences();
        tap(screen, "pref_test");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification must be found under id 0 and carry the medication reminder text.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.medication_reminder), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void backupAndRestoreOpensTheBackupScreen() {
        EditPreferences screen = openPreferences();
        tap(screen, "backup_restore");
        // This row must start the backup activity instead of opening a dialog.
        assertEquals(ActionBackup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
