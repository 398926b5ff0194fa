/*
 * Drives the backup screen through Robolectric the way a user would: it opens the screen from the
 * home menu, accepts or declines the agreement, signs in by answering the account chooser with a
 * result intent, then clicks buttons and reads the resulting alert fragment's arguments. Tests
 * seed rows through SDB.get() and run whatever services the app started, so that cloud work
 * finishes before they check the database, files under the temporary "cloud" folder, or the alarms
 * held by the shadow AlarmManager. setUpStorage runs before every test and restoreStorage after
 * it. Helpers call idle() after each action so that asserts see its outcome.
 */
package com.rentadex.android.medhelper.frag;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.act2.ActionBackup;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.firebaseservice.FirebaseSignIn;
import com.rentadex.android.medhelper.model.BackupSchedule;
import com.rentadex.android.medhelper.reminder.BackupReceiver;
import com.rentadex.android.medhelper.reminder.RepeatBackupReceiver;
import com.rentadex.android.medhelper.reminder.SetBackup;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CryptoUtil;
import com.rentadex.android.medhelper.util.DateUtilDynamic;
import com.rentadex.android.medhelper.util.PrefUtil;
import com.rentadex.android.medhelper.util.ZipUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backup and restore from Tools > Backup: local, cloud, the schedule and the agreement.
 */
public class FragActionCloudBackupTest extends AppTestBase {

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so the cloud folder
     * starts empty every time.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    /**
     * Tests look for uploads under this folder at users/<account id>/backup/, with the id taken
     * from the sign-in result.
     */
    private File cloud;

    /**
     * The host's side of the device: storage is mounted and may be written.
     */
    @Before
    public void setUpStorage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted by default. The rotation test revokes it with denyPermissions to reach the
        // permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cloud = temp.newFolder("cloud");
        // Uploads are expected under this path, for example
        // users/1234/backup/medtracker.dump.crypt in the cloud tests.
        System.setProperty("firebase.storage.root", cloud.getPath());
        // The sign-in stand-ins and these singletons outlive a test: each test starts signed out,
        // with no receiver or sign-in listener left from an earlier test.
        FirebaseAuth.getInstance().signOut();
        Auth.GoogleSignInApi.signOut(null);
        FirebaseSignIn.destroyInstance();
        // Setting the static field to null through reflection makes the next
        // LocalBroadcastManager.getInstance build a new manager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void restoreStorage() {
        // Cleared so that a later test class in the same JVM does not see a path JUnit has already
        // deleted.
        System.clearProperty("firebase.storage.root");
    }

    /**
     * For tests that only need the activity. Use openBackupScreen when the lifecycle must be
     * driven.
     */
    private ActionBackup openBackup() {
        return openBackupScreen().get();
    }

    /**
     * Opens Tools > Backup from the home screen; the controller can then recreate or leave the screen.
     */
    private ActivityController<ActionBackup> openBackupScreen() {
        Dashboard home = start(Dashboard.class, new Intent(app, Dashboard.class));
        // The click records the intent the dashboard starts instead of launching it.
        shadowOf(home).clickMenuItem(R.id.ACTION_BACKUP);
        // The screen is built from that exact intent, so any extras the dashboard adds reach it.
        // setup() takes it through create, start and resume.
        ActivityController<ActionBackup> controller = Robolectric.buildActivity(ActionBackup.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    /**
     * Returns null when no fragment carries the tag. The stored-file test therefore checks with
     * assertNotNull before reading the arguments.
     */
    private static DialogFragment dialog(ActionBackup screen, String tag) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * button is a DialogInterface.BUTTON_* constant. getButton only finds it once the fragment's
     * dialog has been shown.
     */
    private static void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * The host starts the services the app asks for, and ends each one that stops itself.
     */
    private void runStartedServices() throws Exception {
        Intent intent;
        // Drains the queue until it is empty, so a service started by a service run here is also
        // run in this loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // flags 0 and startId 1. Every service gets the same startId because each one is built
            // fresh.
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            idle();
            // Only services that stopped themselves are destroyed. Any others stay created until
            // the test ends.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
            }
        }
    }

    /**
     * Taps "Sign in" and answers the account chooser with an account.
     */
    private void signIn(ActionBackup screen) throws Exception {
        screen.findViewById(R.id.sign_in_button).performClick();
        // The sign-in click must have started the chooser for a result, or this is null.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The id "1234" becomes the account id: it names the storage folder and is the password
        // used to decrypt the stored backup.
        Intent account = new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, "1234")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "pat@example.com")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Pat Doe")
                .putExtra(GoogleSignInApi.EXTRA_GIVEN_NAME, "Pat")
                .putExtra(GoogleSignInApi.EXTRA_FAMILY_NAME, "Doe");
        // Delivers the result with the chooser's own request code, so the screen's
        // onActivityResult matches it.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, account);
        idle();
        // Runs any services started once sign-in completes.
        runStartedServices();
    }

    /**
     * Picks a row of a single-choice list dialog.
     */
    private static void choose(DialogFragment dialog, int position) {
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // Builds the row view from the adapter and clicks it with its position and id, as a tap
        // would. Positions start at 0, so 2 is the third row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    private static String text(ActionBackup screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The alarm armed for the receiver, or null.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Matches on the class name of the component in the PendingIntent's saved intent. The
            // first match in the shadow's list wins.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * A profile with one prescription, as the user would have entered them.
     */
    private static long addPrescription(String name) {
        ContentValues profile = new ContentValues();
        profile.put("name", "Pat");
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The prescription is tied to a new profile row through userid.
        values.put("userid", SDB.get().insert("user", null, profile));
        // Returns the new prescription row id. SQLiteDatabase.insert gives -1 on failure.
        return SDB.get().insert("prescription", null, values);
    }

    private static long countPrescriptions(String name) {
        return DatabaseUtils.queryNumEntries(SDB.get(), "prescription", "name = ?", new String[]{name});
    }

    @Test
    public void localBackupThenRestoreBringsBackADeletedPrescription() {
        long id = addPrescription("Amoxicillin");
        ActionBackup screen = openBackup();
        // The agreement is accepted first, as in most tests here.
        click(dialog(screen, "accept"), DialogInterface.BUTTON_POSITIVE);

        screen.findViewById(R.id.local_backup_button).performClick();
        idle();
        // The screen reports results in the fragment tagged "dialogAlert", with the text under the
        // "message" argument.
        assertEquals(app.getString(R.string.backup_completed), dialog(screen, "dialogAlert").getArguments().getString("message"));
        // Deleted only after the backup, so the restore has a missing row to bring back.
        SDB.get().delete("prescription", "_id = ?", new String[]{String.valueOf(id)});
        assertEquals(0, countPrescriptions("Amoxicillin"));

        screen.findViewById(R.id.local_restore_button).performClick();
        idle();
        // The restore waits for confirmation in the dialog tagged "localBackup".
        click(dialog(screen, "localBackup"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.restore_completed), dialog(screen, "dialogAlert").getArguments().getString("message"));
        assertEquals(1, countPrescriptions("Amoxicillin"));
    }

    @Test
    public void cloudBackupStoresAnEncryptedFileAndRestoreBringsTheDataBack() throws Exception {
        long id = addPrescription("Amoxicillin");
        ActionBackup screen = openBackup();
        click(dialog(screen, "accept"), DialogInterface.BUTTON_POSITIVE);
        signIn(screen);
        assertEquals("Pat Doe", text(screen, R.id.user_name));

        screen.findViewById(R.id.backup_button).performClick();
        idle();
        // The backup button starts services, and running them completes the upload.
        runStartedServices();
        assertEquals(app.getString(R.string.firebase_backup_completed), dialog(screen, "dialogAlert").getArguments().getString("message"));
        File stored = new File(cloud, "users/1234/backup/medtracker.dump.crypt");
        assertTrue(stored.isFile());
        // The screen shows the stored file's modification time in short date-time form.
        assertEquals(DateUtilDynamic.getShortDateTime(stored.lastModified()), text(screen, R.id.last_backup_date));
        byte[] head = Arrays.copyOf(Files.readAllBytes(stored.toPath()), 2);
        // "PK" is the zip local-header signature. A stored file starting with it would be an
        // unencrypted zip.
        assertFalse(Arrays.equals("PK".getBytes(), head));
        File zip = temp.newFile("backup.zip");
        // Decrypting with the account id must succeed and produce a zip that ZipUtil can unpack.
        assertTrue(CryptoUtil.decryptFile(stored.getPath(), zip.getPath(), "1234"));
        assertEquals(2, ZipUtil.unzip(zip.getPath(), temp.newFolder("unzipped").getPath()));

        SDB.get().delete("prescription", "_id = ?", new String[]{String.valueOf(id)});
        screen.findViewById(R.id.restore_button).performClick();
        idle();
        click(dialog(screen, "cloudBackup"), DialogInterface.BUTTON_POSITIVE);
        runStartedServices();
        assertEquals(app.getString(R.string.firebase_restore_completed), dialog(screen, "dialogAlert").getArguments().getString("message"));
        assertEquals(1, countPrescriptions("Amoxicillin"));
    }

    @Test
    public void cloudRestoreBringsBackInstructionsWithALineEndingInASemicolon() throws Exception {
        // The restored column must equal this string exactly, including the semicolon and the
        // newline after it.
        String instructions = "Take with food;\nAvoid alcohol";
        ContentValues values = new ContentValues();
        values.put("instructions", instructions);
        String[] id = {String.valueOf(addPrescription("Amoxicillin"))};
        // The same one-element id array is reused for the update, the delete and the final query.
        SDB.get().update("prescription", values, "_id = ?", id);
        ActionBackup screen = openBackup();
        click(dialog(screen, "accept"), DialogInterface.BUTTON_POSITIVE);
        signIn(screen);
        screen.findViewById(R.id.backup_button).performClick();
        idle();
        runStartedServices();
        assertEquals(app.getString(R.string.firebase_backup_completed), dialog(screen, "dialogAlert").getArguments().getString("message"));

        SDB.get().delete("prescription", "_id = ?", id);
        screen.findViewById(R.id.restore_button).performClick();
        idle();
        click(dialog(screen, "cloudBackup"), DialogInterface.BUTTON_POSITIVE);
        runStartedServices();
        assertEquals(app.getString(R.string.firebase_restore_completed), dialog(screen, "dialogAlert").getArguments().getString("message"));
        assertEquals(instructions, DatabaseUtils.stringForQuery(SDB.get(), "select instructions from prescription where _id = ?", id));
    }

    @Test
    public void aCloudRestoreWithNothingStoredReportsTheError() throws Exception {
        ActionBackup screen = openBackup();
        click(dialog(screen, "accept"), DialogInterface.BUTTON_POSITIVE);
        signIn(screen);
        // The screen shows "Never" because no backup exists for this account yet.
        assertEquals("Never", text(screen, R.id.last_backup_date));

        screen.findViewById(R.id.restore_button).performClick();
        idle();
        click(dialog(screen, "cloudBackup"), DialogInterface.BUTTON_POSITIVE);
        runStartedServices();
        // Failure is reported through the "title" argument rather than the "message" one.
        assertEquals("Restore Error", dialog(screen, "dialogAlert").getArguments().getString("title"));
    }

    @Test
    public void aScheduledBackupWhileSignedOutFailsWithAuthenticationFailed() {
        // A daily schedule set while signed in; the account is no longer signed in.
        BackupSchedule schedule = new BackupSchedule();
        schedule.schedulepattern = 0;
        schedule.state = true;
        schedule.save();
        // The same account id that signIn uses, while setUpStorage left everything signed out.
        new PrefUtil(app).setBackupAccountUserId("1234");
        // Arms an alarm for BackupReceiver, which the test then looks up and fires.
        SetBackup.start();

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarmManager).fireAlarm(alarmFor(BackupReceiver.class));
        idle();
        assertEquals("Authentication failed", new PrefUtil(app).getBackupError());
        // After the failure a RepeatBackupReceiver alarm is armed and the BackupReceiver alarm is
        // still present.
        assertNotNull(alarmFor(RepeatBackupReceiver.class));
        assertNotNull(alarmFor(BackupReceiver.class));
    }

    @Test
    public void choosingAWeeklyScheduleArmsTheNextBackupOnThatWeekdayAndTime() throws Exception {
        ActionBackup screen = openBackup();
        click(dialog(screen, "accept"), DialogInterface.BUTTON_POSITIVE);
        signIn(screen);

        screen.findViewById(R.id.schedule_pattern_layout).performClick();
        idle();
        // Row 2 of the pattern list is expected to read "Weekly".
        choose(dialog(screen, "choose_schedule_pattern"), 2);
        assertEquals("Weekly", text(screen, R.id.schedule_pattern));
        screen.findViewById(R.id.dayofweek_layout).performClick();
        idle();
        // Row 3 of the weekday list is expected to read "Wednesday".
        choose(dialog(screen, "choose_day_of_week"), 3);
        assertEquals("Wednesday", text(screen, R.id.schedule_dayofweek));
        screen.findViewById(R.id.schedule_time_layout).performClick();
        idle();
        // The time row opens a platform TimePickerDialog rather than a tagged fragment, so it is
        // fetched as the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 21);
        next.set(Calendar.MINUTE, 15);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Starts from today at 21:15:00.000 and steps one day at a time until the date is a
        // Wednesday and later than now. On a Wednesday at 20:00 it stays today; on a Wednesday at
        // 22:00 it moves seven days ahead.
        while (next.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY || !next.after(Calendar.getInstance())) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // An exact comparison, so the armed time must have its seconds and milliseconds at zero.
        assertEquals(next.getTimeInMillis(), alarmFor(BackupReceiver.class).triggerAtTime);
    }

    @Test
    public void theAgreementMustBeAcceptedBeforeTheFirstCloudBackup() throws Exception {
        ActionBackup screen = openBackup();
        DialogFragment agreement = dialog(screen, "accept");
        TextView agreementText = (TextView) agreement.getDialog().findViewById(R.id.agreement_text);
        // The agreement fragment holds a custom view whose text begins with this heading.
        assertTrue(agreementText.getText().toString().startsWith("Cloud Backup Agreement"));
        click(agreement, DialogInterface.BUTTON_NEGATIVE);
        signIn(screen);
        // Once the agreement is declined, the backup button stays disabled even after signing in.
        assertFalse(screen.findViewById(R.id.backup_button).isEnabled());

        // Opening the screen again shows the agreement again, and accepting it enables the button.
        screen = openBackup();
        click(dialog(screen, "accept"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.findViewById(R.id.backup_button).isEnabled());
    }

    @Test
    public void aBackupFailingForOverADayIsOfferedAgainOnTheHomeScreen() {
        BackupSchedule schedule = new BackupSchedule();
        schedule.state = true;
        schedule.save();
        PrefUtil prefs = new PrefUtil(app);
        prefs.setBackupError("Authentication failed");
        // 25 × 60 × 60 × 1000 = 90,000,000 ms ago, which is more than a day.
        prefs.setBackupErrorTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);

        Dashboard home = start(Dashboard.class, new Intent(app, Dashboard.class));
        // The dashboard shows this fragment on start because the schedule is on and the last error
        // is old enough.
        DialogFragment repeat = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialogbackuprepeat");
        ((AlertDialog) repeat.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button leads back to the backup screen.
        assertEquals(ActionBackup.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBackupWhoseStoredFileCannotBeFetchedBackReportsTheError() throws Exception {
        ActionBackup screen = openBackup();
        click(dialog(screen, "accept"), DialogInterface.BUTTON_POSITIVE);
        signIn(screen);
        // The storage takes the upload but cannot hand it back, so fetching its download URL fails.
        File stored = new File(cloud, "users/1234/backup/medtracker.dump.crypt");
        // Creates users/1234/backup so that the link can be placed where the upload lands.
        stored.getParentFile().mkdirs();
        Files.createSymbolicLink(stored.toPath(), Paths.get("/dev/null"));

        screen.findViewById(R.id.backup_button).performClick();
        idle();
        runStartedServices();
        DialogFragment alert = dialog(screen, "dialogAlert");
        assertNotNull(alert);
        assertEquals("Backup Error", alert.getArguments().getString("title"));
    }

    @Test
    public void leavingTheScreenWhileACloudRestoreRunsStillRestoresTheData() throws Exception {
        long id = addPrescription("Amoxicillin");
        ActivityController<ActionBackup> controller = openBackupScreen();
        ActionBackup screen = controller.get();
        click(dialog(screen, "accept"), DialogInterface.BUTTON_POSITIVE);
        signIn(screen);
        screen.findViewById(R.id.backup_button).performClick();
        idle();
        runStartedServices();
        SDB.get().delete("prescription", "_id = ?", new String[]{String.valueOf(id)});

        // The restore task waits for its worker while the user leaves the screen.
        List<Runnable> worker = new ArrayList<>();
        // AsyncTask work is queued into this list instead of being run, so the test decides when
        // the background part happens.
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        screen.findViewById(R.id.restore_button).performClick();
        idle();
        click(dialog(screen, "cloudBackup"), DialogInterface.BUTTON_POSITIVE);
        runStartedServices();
        // Exactly one piece of background work is queued, and it belongs to the restore.
        assertEquals(1, worker.size());
        // The activity is torn down completely before the work it started runs.
        controller.pause().stop().destroy();
        // The queued work runs on the test thread. idle() then lets anything it posted to the main
        // looper finish.
        worker.get(0).run();
        idle();
        assertEquals(1, countPrescriptions("Amoxicillin"));
    }

    @Test
    public void theStoragePermissionDialogKeepsItsMessageAndLeavesTheScreenAfterRotation() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ActionBackup> controller = openBackupScreen();
        // The system hands the user's "Deny" on its prompt back to the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // These are the extras the platform puts on a permission result intent: the requested
        // names and one result per name.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // dispatchRequestPermissionsResult is not public, so it is called by reflection with the
        // recorded request code. The activity then receives the denial as if the user had tapped
        // "Deny".
        ReflectionHelpers.callInstanceMethod(Activity.class, controller.get(), "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        idle();

        // Recreation, as on rotation, must bring back the "permission" fragment with the same
        // message.
        controller.recreate();
        idle();
        ActionBackup screen = controller.get();
        AlertDialog permission = (AlertDialog) dialog(screen, "permission").getDialog();
        assertEquals(app.getString(R.string.permission_denied), shadowOf(permission).getMessage().toString());
        // Its positive button finishes the screen.
        permission.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }
}
