/*
 * Settings screen that loads the preference list from XML, attaches click and change listeners to
 * fixed keys, and keeps each unit entry's summary in step with the chosen value. The chime,
 * repeat-interval, ringtone and test entries go through onPreferenceClick. The five unit entries
 * and the theme entry go through onPreferenceChange. The repeat-interval dialog is built in
 * onCreateDialog and refreshed in onPrepareDialog, and both use the shared dialogBundle field. The
 * notification sound is copied into the global Globo.repeatingUri on every resume and before a
 * test notification. On Android P and later it falls back to the default sound when storage
 * permission is missing.
 */
package com.rentadex.android.medhelper.act;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act2.ActionBackup;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.dialog.AskStoragePermissionDialog;
import com.rentadex.android.medhelper.dialog.ConDialog;
import com.rentadex.android.medhelper.reminder.AlarmReminder;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.storage.MedPrefs;
import com.rentadex.android.medhelper.util.RequestPermissionUtil;
import com.rentadex.android.medhelper.util.UnitMeasure;
import com.google.inject.Inject;

/**
 * Acts as its own click and change listener, so both handlers must switch on the preference key. A
 * key that onCreate does not wire never reaches them.
 */
public class EditPreferences extends BasePref implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Filled through Guice injection. onCreate reads the no-argument unit getters for the first
     * summaries, and onPreferenceChange passes the newly chosen value as an int to the
     * one-argument getters.
     */
    @Inject
    UnitMeasure mUnitMeasure;

    /**
     * Shared by onCreateDialog, which puts the title in, and onPrepareDialog, which hands the same
     * bundle to ConDialog before each showing. It is public, so code outside this class can reach
     * it too.
     */
    public Bundle dialogBundle = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must define every key looked up below. findPreference returns null for a missing
        // key, and the chained setter calls would then throw.
        addPreferencesFromResource(R.xml.preferences);

        // A transparent background and cache colour hint let the window background show through
        // the list, including while it scrolls.
        getListView().setBackgroundColor(Color.TRANSPARENT);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setDividerHeight(1);

        // The backup entry opens ActionBackup through its attached intent, so it needs no click
        // listener.
        Intent mIntent = new Intent(this, ActionBackup.class);
        getPreferenceScreen().findPreference("backup_restore").setIntent(mIntent);

        // These four keys share onPreferenceClick, which maps each key to its own branch.
        getPreferenceScreen().findPreference("pref_chime").setOnPreferenceClickListener(this);
        getPreferenceScreen().findPreference("pref_repeat_interval").setOnPreferenceClickListener(this);
        getPreferenceScreen().findPreference("pref_test").setOnPreferenceClickListener(this);
        getPreferenceScreen().findPreference("pref_ringtone").setOnPreferenceClickListener(this);

        // Each unit entry gets the change listener plus a summary read from UnitMeasure, so the
        // unit label shows before any change is made.
        getPreferenceScreen().findPreference("pref_unit_temperature").setOnPreferenceChangeListener(this);
        getPreferenceScreen().findPreference("pref_unit_temperature").setSummary(mUnitMeasure.getTemperatureUnit());

        getPreferenceScreen().findPreference("pref_unit_height").setOnPreferenceChangeListener(this);
        getPreferenceScreen().findPreference("pref_unit_height").setSummary(mUnitMeasure.getHeightUnit());

        getPreferenceScreen().findPreference("pref_unit_weight").setOnPreferenceChangeListener(this);
        getPreferenceScreen().findPreference("pref_unit_weight").setSummary(mUnitMeasure.getWeightUnit());

        getPreferenceScreen().findPreference("pref_unit_glucose").setOnPreferenceChangeListener(this);
        getPreferenceScreen().findPreference("pref_unit_glucose").setSummary(mUnitMeasure.getGlucoseUnit());

        getPreferenceScreen().findPreference("pref_unit_hba1c").setOnPreferenceChangeListener(this);
        getPreferenceScreen().findPreference("pref_unit_hba1c").setSummary(mUnitMeasure.getHba1cUnit());

        // A theme change does not alter the summary; it only restarts the dashboard.
        findPreference("pref_theme").setOnPreferenceChangeListener(this);
    }

    /**
     * Handles only RequestPermissionUtil's request code and passes every other code to the
     * superclass. If the first result is a denial on P or later, it shows a dialog. The dialog's
     * text depends on whether the system says a rationale should be shown. An empty result array,
     * as after a cancelled request, shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (RequestPermissionUtil.PERMISSION_REQUEST_CODE == requestCode) {

            // Only the first result is read, because this screen requests one permission per call.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    boolean shouldExplain = RequestPermissionUtil.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    String msg = getString(shouldExplain ? R.string.pick_a_ringtone : R.string.permission_denied);

                    AskStoragePermissionDialog
                            .newInstance()
                            .setMessage(msg)
                            .show(getFragmentManager(), "permission");
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Refreshes the ringtone before the superclass resume, so a permission granted while the user
     * was away takes effect at once.
     */
    @Override
    protected void onResume() {
        setNotificationRingtone();
        super.onResume();
    }


    /**
     * Dispatches in two steps: the key maps to an index, then the index picks the action. For
     * example, "pref_test" gives 3, which refreshes the sound and then sends a notification. Known
     * keys return true to mark the click as handled. Unknown keys return false, so default
     * handling runs.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String k = preference.getKey();

        int sel = -1;
        switch (k) {
            case "pref_chime":
                sel = 0;
                break;
            case "pref_repeat_interval":
                sel = 1;
                break;
            case "pref_ringtone":
                sel = 2;
                break;
            case "pref_test":
                sel = 3;
                break;
            default:
                sel = -1;
        }

        switch (sel) {
            case 0:
                // The chime click only reapplies the notification channel setup and shows nothing
                // itself.
                MedPrefs.getInstance(getApplicationContext()).setNotificationChannel();
                return true;
            case 1:
                // On the first showing the bundle is logged before onCreateDialog has put the
                // title in.
                D.D(dialogBundle.toString());
                // This is a managed dialog: onCreateDialog builds it once for this id, and
                // onPrepareDialog runs before every showing.
                showDialog(ConDialog.DIALOG_PREF_REPEAT_INTERVAL);
                return true;
            case 2:
                // Below P the click is consumed with no further action. On P and later, storage
                // permission is requested and the answer arrives in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    RequestPermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                return true;
            case 3:
                // Resolves the sound first, so notifyMed runs with the current value of
                // Globo.repeatingUri.
                setNotificationRingtone();
                AlarmReminder.notifyMed(this);
                return true;
        }

        return false;
    }


    /**
     * Runs once for the repeat-interval id. It puts a fixed title into the shared bundle, and
     * ConDialog builds the dialog from that bundle.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case ConDialog.DIALOG_PREF_REPEAT_INTERVAL:
                dialogBundle.putString("title", "Repeat Interval");
                return ConDialog.getDialogPrefRepeatInterval(this, dialogBundle);
            default:
                return super.onCreateDialog(id);
        }
    }


    /**
     * Runs before each showing and passes the same bundle and this activity to ConDialog so the
     * dialog can be refreshed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case ConDialog.DIALOG_PREF_REPEAT_INTERVAL:
                ConDialog.prepareDialogPrefRepeatInterval(dialog, dialogBundle, this);
                return;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }


    /**
     * Maps the key to an index. For unit keys it parses the new value as an int and shows the
     * matching label as the summary; for example, a temperature value "1" becomes
     * getTemperatureUnit(1). Every path returns true, so the new value is always kept. A value
     * that is not an integer string makes parseInt throw NumberFormatException.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        int sel = -1;
        switch (key) {
            case "pref_unit_temperature":
                sel = 0;
                break;
            case "pref_unit_height":
                sel = 1;
                break;
            case "pref_unit_weight":
                sel = 2;
                break;
            case "pref_unit_glucose":
                sel = 3;
                break;
            case "pref_unit_hba1c":
                sel = 4;
                break;
            case "pref_theme":
                sel = 5;
                break;
            default:
                sel = -1;
        }

        switch (sel) {
            case 0:
                preference.setSummary(mUnitMeasure.getTemperatureUnit(Integer.parseInt(newValue.toString())));
                return true;
            case 1:
                preference.setSummary(mUnitMeasure.getHeightUnit(Integer.parseInt(newValue.toString())));
                return true;
            case 2:
                preference.setSummary(mUnitMeasure.getWeightUnit(Integer.parseInt(newValue.toString())));
                return true;
            case 3:
                preference.setSummary(mUnitMeasure.getGlucoseUnit(Integer.parseInt(newValue.toString())));
                return true;
            case 4:
                preference.setSummary(mUnitMeasure.getHba1cUnit(Integer.parseInt(newValue.toString())));
                return true;
            case 5:
                // Restart the dashboard so the new theme is applied
                Intent intent = new Intent(this, Dashboard.class);
                // Dashboard.onNewIntent checks only that this extra is present, not its value.
                intent.putExtra(Dashboard.THEMECHANGED, Dashboard.THEMECHANGED);
                startActivity(intent);
                return true;
        }

        // Keys not listed above are accepted as well.
        return true;

    }

    /**
     * Copies the stored ringtone into the shared Globo.repeatingUri, then reapplies the
     * notification channel. It is called from onResume and before the test notification.
     */
    private void setNotificationRingtone() {
        Globo.repeatingUri = MedPrefs.getInstance(this).getRingtone();

        // Fall back to the default notification sound when storage access is missing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The default URI skips the permission check. Any other URI is replaced when
            // WRITE_EXTERNAL_STORAGE is not granted.
            if (!Globo.repeatingUri.equals(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI)) {
                if (!RequestPermissionUtil.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Globo.repeatingUri = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI;
                }
            }
        }

        // Called on every path, after repeatingUri has its final value.
        MedPrefs.getInstance(getApplicationContext()).setNotificationChannel();
    }


}
