/*
 * Activity that applies the theme before creation, passes each lifecycle step to CycleLoc, and
 * builds action-bar menus whose items open other screens or DashboardActions helpers. On creation
 * it tests, in order, a backup-feature notice, a what's-new notice and a rate prompt, and shows
 * each one whose test passes. When the backup schedule is on, at most one of four backup actions
 * runs: the agreement dialog, the repeat-backup dialog, a silent backup, or an agreement-file
 * download. A new intent carrying THEMECHANGED finishes and restarts the activity so the theme is
 * applied again.
 */
package com.rentadex.android.medhelper.act2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act.CycleLoc;
import com.rentadex.android.medhelper.act.DashboardActions;
import com.rentadex.android.medhelper.act.EditPreferences;
import com.rentadex.android.medhelper.firebaseservice.FirebaseSignIn;
import com.rentadex.android.medhelper.model.BackupSchedule;
import com.rentadex.android.medhelper.reminder.AlarmReminder;
import com.rentadex.android.medhelper.reminder.NOTIF;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.AgreementFileUtil;
import com.rentadex.android.medhelper.util.BackupRepeatUtil;
import com.rentadex.android.medhelper.util.CloudBackupUtil;
import com.rentadex.android.medhelper.util.NewAgreementUtil;
import com.rentadex.android.medhelper.util.NewBackupFeatureUtil;
import com.rentadex.android.medhelper.util.PrefUtil;
import com.rentadex.android.medhelper.util.RateUs;
import com.rentadex.android.medhelper.util.ThemeUtil;
import com.rentadex.android.medhelper.util.WhatsNew;
import com.rentadex.android.profile.ProfileUtil;
import com.roboguice.appcompat.activity.RoboAppCompatActivity;

/**
 * Extends the RoboGuice AppCompat activity, which provides the support action bar and support
 * fragment manager used below.
 */
public class Dashboard extends RoboAppCompatActivity {


    /**
     * Serves as both the extra key and its value. Receivers only test hasExtra, as when
     * EditPreferences sends it after a theme change.
     */
    public static final String THEMECHANGED = "themechanged";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView; otherwise the views
        // would be inflated with the previous theme.
        ThemeUtil.setTheme(this);
        super.onCreate(savedInstanceState);

        // CycleLoc gets onCreate, onResume, onPause and onDestroy in step with this activity's
        // lifecycle.
        CycleLoc.onCreate(this);

        setContentView(R.layout.act2_dashboard);

        // A custom logo view replaces the title, which is blanked. The home-as-up button shows the
        // dash icon instead of the usual arrow.
        getSupportActionBar().setCustomView(R.layout.ab_custom_textlogo);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_dash);


        // The three notices are tested independently, so more than one dialog can appear in a
        // single launch.
        if (NewBackupFeatureUtil.test(this)) {
            NewBackupFeatureUtil.showDialog(this);
        }

        if (WhatsNew.test(this)) {
            WhatsNew.showDialog(this);
        }

        if (RateUs.test(this)) {
            RateUs.showDialog(this);
        }  // RateUs.test()

        // A new BackupSchedule is built just to read its state field. When state is false, none of
        // the backup steps below run.
        if (new BackupSchedule().state) {

            // The branches exclude each other and run in priority order: a pending agreement
            // first, then a due repeat-backup prompt, then a silent backup, and last an
            // agreement-file download.
            if (NewAgreementUtil.test(this, getString(R.string.agreement_file_name))) {
                NewAgreementUtil.showDialog(getSupportFragmentManager(), null);
            } else if (BackupRepeatUtil.test(this)) {
                // Shows the repeat-backup prompt and then clears the NOTIF.backup notification.
                BackupRepeatUtil.showDialog(this);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIF.backup);
            } else if (BackupRepeatUtil.silentBackupTest(this)) {
                // Clears any stored backup error before the new attempt; silentBackup stores a
                // fresh message if the attempt throws.
                BackupRepeatUtil.resetBackupError(this);
                silentBackup();
            } else {
                PrefUtil prefUtil = new PrefUtil(this);
                String accountName = prefUtil.getBackupAccountName();

                // When the account name is empty, or no one is signed in, this last branch does
                // nothing. The name must not be null, or isEmpty throws.
                if (!accountName.isEmpty()) {
                    if (FirebaseSignIn.isSignedIn()) {
                        // Fetches the agreement file for this account from the remote directory.
                        // It uses the same file name that NewAgreementUtil.test checked above.
                        AgreementFileUtil.downloadAgreementFile(
                                this,
                                getString(R.string.agreement_remote_file_dir),
                                getString(R.string.agreement_file_name),
                                accountName);
                    } // FirebaseSignIn.isSignedIn()
                } // !accountName.isEmpty()
            }
        } // new BackupSchedule().state
    } // onCreate() ---------------------------------------------------------------------------------------------------


    @Override
    protected void onResume() {
        super.onResume();
        CycleLoc.onResume();

        // If a repeating alarm sound is playing, it stops when this activity comes back to the
        // front.
        if (Globo.repeating) {
            AlarmReminder.cancelRepeatSound(this);
        }
    } // onResume() --------------------------------------------------------------------------------------------------


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only when the THEMECHANGED extra is present. Finishing and starting a new instance
        // runs onCreate again, which calls ThemeUtil.setTheme before the views are rebuilt.
        if (intent.hasExtra(THEMECHANGED)) {
            finish();
            startActivity(new Intent(this, Dashboard.class));
        }
    } // onNewIntent() ------------------------------------------------------------------------------------------------


    @Override
    protected void onPause() {
        super.onPause();
        CycleLoc.onPause();
    } // onPause() ---------------------------------------------------------------------------------------------------


    @Override
    protected void onDestroy() {
        super.onDestroy();
        CycleLoc.onDestroy();
    } // onDestroy() -------------------------------------------------------------------------------------------------


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds two submenus that always show as icons. Rate Us and Tell A Friend are added only
        // when the DashboardActions check passes, so those ids may be missing from the menu.
        SubMenu share = menu.addSubMenu(Menu.NONE, R.id.ACTION_SHARE, Menu.NONE, "Share").setIcon(R.drawable.ic_share);
        share.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        share.add(Menu.NONE, R.id.ACTION_FEEDBACK, Menu.NONE, "Feedback");
        if (DashboardActions.isNotAmazon(this)) {
            share.add(Menu.NONE, R.id.ACTION_RATEUS, Menu.NONE, "Rate Us");
        }
        share.add(Menu.NONE, R.id.ACTION_LIKEUS, Menu.NONE, "Like Us");
        if (DashboardActions.isNotAmazon(this)) {
            share.add(Menu.NONE, R.id.ACTION_SHAREBYEMAIL, Menu.NONE, "Tell A Friend");
        }

        SubMenu more = menu.addSubMenu(Menu.NONE, R.id.ACTION_MORE, Menu.NONE, "Tools").setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
        more.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        more.add(Menu.NONE, R.id.ACTION_MANUAL, Menu.NONE, "Manual");
        more.add(Menu.NONE, R.id.ACTION_TUTORIALS, Menu.NONE, "Tutorials");
        more.add(Menu.NONE, R.id.ACTION_FAQ, Menu.NONE, "FAQ");
        more.add(Menu.NONE, R.id.ACTION_WEBSITE, Menu.NONE, "Website");
        more.add(Menu.NONE, R.id.ACTION_EXPORT, Menu.NONE, "Export");
        more.add(Menu.NONE, R.id.ACTION_BACKUP, Menu.NONE, "Backup");
        more.add(Menu.NONE, R.id.ACTION_ABOUT, Menu.NONE, "About");
        more.add(Menu.NONE, R.id.ACTION_PREFERENCES, Menu.NONE, "Preferences");

        // Returning true lets the menu be displayed.
        return true;
    } // onCreateOptionsMenu() ---------------------------------------------------------------------------------------------


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each matched branch returns true to consume the click. Ids not listed here, such as the
        // home button, fall through to the superclass.
        int id = item.getItemId();


        if (id == R.id.ACTION_MANUAL) {
            DashboardActions.launchManual(this);
            return true;
        } else if (id == R.id.ACTION_WEBSITE) {
            DashboardActions.launchInfo(this);
            return true;
        } else if (id == R.id.ACTION_EXPORT) {
            // Export opens only when profileNonSuspendedExists passes, but the click is consumed
            // either way.
            if (ProfileUtil.profileNonSuspendedExists(true, this)) {
                startActivity(new Intent(this, Export.class));
            }
            return true;
        } else if (id == R.id.ACTION_ABOUT) {
            DashboardActions.showAbout(this);
            return true;

        } else if (id == R.id.ACTION_PREFERENCES) {
            startActivity(new Intent(this, EditPreferences.class));
            return true;
        } else if (id == R.id.ACTION_BACKUP) {
            startActivity(new Intent(this, ActionBackup.class));
            return true;
        } else if (id == R.id.ACTION_FEEDBACK) {
            DashboardActions.launchFeedback(this);
            return true;
        } else if (id == R.id.ACTION_RATEUS) {
            DashboardActions.launchRateUs(this);
            return true;
        } else if (id == R.id.ACTION_LIKEUS) {
            DashboardActions.launchLikeUs(this);
            return true;
        } else if (id == R.id.ACTION_SHAREBYEMAIL) {
            DashboardActions.launchShareByEmail(this);
            return true;
        } else if (id == R.id.ACTION_TUTORIALS) {
            DashboardActions.launchTutorials(this);
            return true;
        } else if (id == R.id.ACTION_FAQ) {
            DashboardActions.launchFAQ(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    } // onOptionsItemSelected() ---------------------------------------------------------------------------------------



    /**
     * Runs a cloud backup with false as the second argument. A RuntimeException is printed and its
     * message stored through PrefUtil.setBackupError, so it does not escape onCreate. Errors are
     * not caught here.
     */
    public void silentBackup() {
        try {
            CloudBackupUtil.backup(this, false);
        } catch (RuntimeException e) {
            e.printStackTrace();
            new PrefUtil(this).setBackupError(e.getMessage());
        }

    } // silentBackup() ------------------------------------------------------------------------------------------------
}
