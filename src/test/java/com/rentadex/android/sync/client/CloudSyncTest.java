/*
 * Drives the app's Cloud Sync screens under Robolectric the way a user taps through them, against
 * a local SyncServer, and checks the results in the "user" table, in ClientId and in the app's
 * dialogs. Most tests start the server with one account, insert a profile and register through
 * CSMenu. They then upload, edit, remove, download or unregister, answering each password prompt
 * the app raises. Each move between screens goes through follow, which takes the intent the
 * current activity asked to start, checks its target and starts it with the inherited start.
 * Asynchronous results are awaited with the inherited idle or with waitFor, and stopServer undoes
 * the server and the beta flag after each test.
 */
package com.rentadex.android.sync.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.act2.CSDownloadProfile;
import com.rentadex.android.medhelper.act2.CSEditConnection;
import com.rentadex.android.medhelper.act2.CSListConnection;
import com.rentadex.android.medhelper.act2.CSMenu;
import com.rentadex.android.medhelper.act2.CSRegister;
import com.rentadex.android.medhelper.act2.CSStatus;
import com.rentadex.android.medhelper.act2.CSUploadProfile;
import com.rentadex.android.medhelper.act2.CSViewConnection;
import com.rentadex.android.medhelper.act2.Dashboard;
import com.rentadex.android.medhelper.act2.ListProfile;
import com.rentadex.android.medhelper.act2.ViewProfile;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import roboguice.RoboGuice;

import syncserver.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud Sync of a beta build against the replacement server in stubs/syncserver, started on the address
 * R.string.app_syncserver names. Each test starts as a fresh install: ClientId keeps the device's identity in
 * statics, which outlive a test here (a device would lose them with its process).
 */
public class CloudSyncTest extends AppTestBase {

    /**
     * The only account startServer creates; register always uses it, and the upload and
     * enterPassword helpers use PASSWORD unless a test passes another one.
     */
    private static final String LOGIN = "ann@example.com";
    private static final String PASSWORD = "secret";

    /**
     * Stays null in the test that runs with no server, which is why stopServer checks it before
     * stopping.
     */
    private SyncServer server;

    @Before
    public void freshBetaInstall() {
        // Set before newDevice and before any screen starts. Because it is static, stopServer
        // turns it off again so later tests don't inherit it.
        Globo.isbeta = true;
        newDevice();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        Globo.isbeta = false;
    }

    @Test
    public void uploadOnOneDeviceAndDownloadOnAnother() throws Exception {
        startServer();
        long id = addProfile("Ann", "Lee");
        register(openCloudSync());
        upload("Ann Lee", PASSWORD);
        // Kept so the same profile can be found on the second device, where the row is looked up
        // by this value and not by id.
        String uuid = column(id, "csuuid");
        assertEquals("1", column(id, "cssyncable"));
        assertEquals(LOGIN, column(id, "username"));

        // a second phone, with no profiles of its own, registered to the same account
        newDevice();
        // Set after newDevice, which nulls it, so this install reports a serial that differs from
        // the first device's.
        ClientId.hardwareSerial = "second-phone";
        // Empties the profile table, so a row with this uuid can only come from the download.
        SDB.get().delete("user", null, null);
        register(openCloudSync());
        CSDownloadProfile download = follow(menu(), "Download Profile", CSDownloadProfile.class);
        ListView list = (ListView) view(download, "list");
        shadowOf(list).clickFirstItemContainingText("Ann Lee");
        shadowOf(download).clickMenuItem(R.id.ACTION_DOWNLOAD);
        // Idling first lets the password dialog be shown before enterPassword looks it up by its
        // tag.
        idle();
        enterPassword(download, PASSWORD);

        Cursor c = SDB.get().rawQuery("select name, username, cssyncable, csrights from user where csuuid = ?", new String[]{uuid});
        assertTrue(c.moveToFirst());
        assertEquals("Ann Lee", c.getString(0));
        assertEquals(LOGIN, c.getString(1));
        // Expects cssyncable 1 and csrights 1, the same values the upload gave the profile on the
        // first device.
        assertEquals(1, c.getInt(2));
        assertEquals(1, c.getInt(3));
        c.close();

        ListProfile profiles = start(ListProfile.class, new Intent(app(), ListProfile.class));
        ListView profileList = ((ListFragment) profiles.getSupportFragmentManager().findFragmentById(R.id.fragment)).getListView();
        // The profile list fills asynchronously, so it is polled rather than checked once.
        waitFor(() -> shadowOf(profileList).findIndexOfItemContainingText("Ann Lee") >= 0);
    }

    @Test
    public void editedRightsAreKeptByTheServer() throws Exception {
        startServer();
        long id = addProfile("Ann", "Lee");
        register(openCloudSync());
        upload("Ann Lee", PASSWORD);

        CSViewConnection view = openConnection("Ann Lee");
        assertEquals("Read Write", ((TextView) view(view, "rights")).getText().toString());
        shadowOf(view).clickMenuItem(R.id.ACTION_EDIT);
        Intent editIntent = shadowOf(view).getNextStartedActivity();
        CSEditConnection edit = start(CSEditConnection.class, editIntent);
        Spinner rights = (Spinner) view(edit, "rights");
        assertEquals("Read and write", rights.getSelectedItem().toString());
        // Position 0 is the read-only entry, as the reopened screen confirms below.
        rights.setSelection(0);
        shadowOf(edit).clickMenuItem(R.id.ACTION_SAVE);
        idle();
        enterPassword(edit, PASSWORD);
        assertTrue(edit.isFinishing());
        // csrights is stored as 0 for read only, against 1 for read and write as the download test
        // shows.
        assertEquals("0", column(id, "csrights"));

        // the edit screen asks the server again
        CSEditConnection again = start(CSEditConnection.class, editIntent);
        assertEquals("Read only", ((Spinner) view(again, "rights")).getSelectedItem().toString());
    }

    @Test
    public void removingTheConnectionUnlinksTheProfile() throws Exception {
        startServer();
        long id = addProfile("Ann", "Lee");
        register(openCloudSync());
        upload("Ann Lee", PASSWORD);

        CSViewConnection view = openConnection("Ann Lee");
        view.findViewById(R.id.btn_removeconnection).performClick();
        idle();
        enterPassword(view, PASSWORD);
        assertTrue(view.isFinishing());
        assertEquals("0", column(id, "cssyncable"));
        // The local profile survives; only its link to the server is dropped.
        assertEquals("Ann Lee", column(id, "name"));

        // the server no longer counts the profile as on this device: it can be downloaded again
        CSDownloadProfile download = follow(menu(), "Download Profile", CSDownloadProfile.class);
        ListView list = (ListView) view(download, "list");
        // Checks that the row is enabled, not only that it is listed.
        assertTrue(list.getAdapter().isEnabled(shadowOf(list).findIndexOfItemContainingText("Ann Lee")));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        startServer();
        long id = addProfile("Ann", "Lee");
        register(openCloudSync());
        CSUploadProfile upload = upload("Ann Lee", "wrong");
        // The refusal appears as an alert and leaves the profile unsynced; cssyncable reads "0"
        // both before and after.
        assertEquals("Authentication failed, check password.", alertMessage(upload));
        assertEquals("0", column(id, "cssyncable"));
    }

    @Test
    public void pingShowsTheServersAnswer() throws Exception {
        startServer();
        CSMenu menu = openCloudSync();
        shadowOf(menu).clickMenuItem(R.id.ACTION_PING);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // the first toast is the answer, the second the device's serial
        Toast answer = shadowOf((Application) app()).getShownToasts().get(0);
        // The text is read by reflection from the shadow's text field. The pattern needs digits
        // followed by ms, for example "pong: 12ms".
        String text = ReflectionHelpers.getField(shadowOf(answer), "text");
        assertTrue(text, text.matches("pong: \\d+ms"));
    }

    @Test
    public void withTheServerDownPingAndRegisterReportTheNetworkError() throws Exception {
        CSMenu menu = openCloudSync();
        shadowOf(menu).clickMenuItem(R.id.ACTION_PING);
        // The toast shows the NETWORK error code as its text, so the code is turned into a string
        // before comparing.
        waitFor(() -> ShadowToast.showedToast("" + ErrorCode.NETWORK));

        CSRegister register = follow(menu, "Register Device", CSRegister.class);
        fillRegistration(register, "My phone");
        assertEquals("Network error, check connection", alertMessage(register));
        // The screen stays open here, whereas register treats a finished screen as success.
        assertFalse(register.isFinishing());
    }

    @Test
    public void aShortDescriptionIsNotSent() throws Exception {
        startServer();
        CSRegister register = follow(openCloudSync(), "Register Device", CSRegister.class);
        fillRegistration(register, "ab");
        // Two characters fail the check on the device: the error is set on the field, the screen
        // stays open and the device stays unregistered.
        assertEquals("3 character minimum", ((EditText) view(register, "description")).getError().toString());
        assertFalse(register.isFinishing());
        assertFalse(clientId().isRegistered());
    }

    @Test
    public void aFreshInstallDoesNotTakeTheSerialPlaceholder() throws Exception {
        startServer();
        register(openCloudSync());
        // newer Android reports this one value as the serial of every device
        assertNotEquals(Build.UNKNOWN, clientId().getHardwareSerial());
    }

    @Test
    public void unregisterAfterThePasswordUnlinksTheProfiles() throws Exception {
        startServer();
        long id = addProfile("Ann", "Lee");
        register(openCloudSync());
        upload("Ann Lee", PASSWORD);

        CSStatus status = follow(menu(), "Device Status", CSStatus.class);
        // The status screen shows the account that registration used.
        assertEquals(LOGIN, ((TextView) view(status, "username")).getText().toString());
        status.findViewById(R.id.btn_unregister).performClick();
        idle();
        enterPassword(status, PASSWORD);
        assertTrue(status.isFinishing());
        assertFalse(clientId().isRegistered());
        assertEquals("0", column(id, "cssyncable"));
    }

    @Test
    public void viewProfileShowsTheDetailsTheServerKeeps() throws Exception {
        startServer();
        // Bob's account on the server carries a blood detail that the profile screen can only show
        // after fetching it.
        server.addAccount("bob@example.com", "pw").details.put("blood", "A+");
        long id = addProfile("Bob", "Stone");
        // what signing in to cloud backup stores (FragActionCloudBackup)
        PrefUtil prefs = new PrefUtil(app());
        prefs.setBackupAccountName("bob@example.com");
        prefs.setBackupUserName("Bob Stone");

        // On a device Retrofit hands its responses to the main thread; it does so only where it
        // finds Android's VM, so the platform it picks once is made that one here.
        String vm = System.getProperty("java.vm.name");
        // Loading the class now runs its static setup while the property reads Dalvik; the real
        // name is put back right after.
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform");
        System.setProperty("java.vm.name", vm);

        Intent intent = new Intent(app(), ViewProfile.class);
        intent.putExtra("id", id);
        ViewProfile profile = start(ViewProfile.class, intent);
        View blood = profile.findViewById(R.id.user_info_blood_content);
        // The blood section turns visible once the answer has been shown. Surgery, which is absent
        // from the server's details, is expected to stay gone.
        waitFor(() -> blood.getVisibility() == View.VISIBLE);
        assertEquals("A+", ((TextView) profile.findViewById(R.id.user_info_blood)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.user_info_surgery_content).getVisibility());
    }

    // ---- the app's screens, as a user goes through them ---- //

    private CSMenu openCloudSync() {
        // Starts from the Dashboard and follows its Cloud Sync row, as a user would.
        Dashboard home = start(Dashboard.class, new Intent(app(), Dashboard.class));
        return follow(home, "Cloud Sync", CSMenu.class);
    }

    private CSMenu menu() {
        // Opens CSMenu directly, for steps after the device is already set up, without going
        // through the Dashboard.
        return start(CSMenu.class, new Intent(app(), CSMenu.class));
    }

    /**
     * Registers with the test account and asserts that the screen finished, so a failed
     * registration fails the calling test right here.
     */
    private void register(CSMenu menu) {
        CSRegister register = follow(menu, "Register Device", CSRegister.class);
        fillRegistration(register, "My phone");
        assertTrue(register.isFinishing());
    }

    /**
     * Finds the fields by their tags, presses register and idles so the outcome is in place.
     * Callers check that outcome themselves.
     */
    private void fillRegistration(CSRegister register, String description) {
        ((EditText) view(register, "login")).setText(LOGIN);
        ((EditText) view(register, "password")).setText(PASSWORD);
        ((EditText) view(register, "description")).setText(description);
        register.findViewById(R.id.btn_register).performClick();
        idle();
    }

    /**
     * Picks the profile's row, taps upload and answers the password prompt. Returns the screen so
     * a caller can read any alert it shows.
     */
    private CSUploadProfile upload(String profileName, String password) {
        CSUploadProfile upload = follow(menu(), "Upload Profile", CSUploadProfile.class);
        ListView list = (ListView) view(upload, "list");
        shadowOf(list).clickFirstItemContainingText(profileName);
        shadowOf(upload).clickMenuItem(R.id.ACTION_UPLOAD);
        idle();
        enterPassword(upload, password);
        return upload;
    }

    /**
     * The connections list fills asynchronously, so it is polled until the row appears before
     * clicking it. The click's intent then opens CSViewConnection.
     */
    private CSViewConnection openConnection(String profileName) throws Exception {
        CSListConnection connections = follow(menu(), "Profile Connections", CSListConnection.class);
        ListView list = (ListView) connections.findViewById(android.R.id.list);
        waitFor(() -> shadowOf(list).findIndexOfItemContainingText(profileName) >= 0);
        shadowOf(list).clickFirstItemContainingText(profileName);
        return follow(connections, CSViewConnection.class);
    }

    private static void enterPassword(FragmentActivity activity, String password) {
        // The dialog is found by its "passworddialog" tag. If it isn't showing yet, dialog is null
        // and the next line throws, which is why callers idle first.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("passworddialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.password)).setText(password);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String alertMessage(FragmentActivity activity) {
        // Reads the message stored in the "dialogAlert" fragment's arguments, not the text drawn
        // on screen.
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogAlert");
        return alert.getArguments().getString("message");
    }

    /** Clicks the list row that shows the text, then starts the activity that the click asked for. */
    private static <T extends Activity> T follow(Activity from, String row, Class<T> expected) {
        // Only works on screens whose list carries the id android.R.id.list.
        ListView list = (ListView) from.findViewById(android.R.id.list);
        shadowOf(list).clickFirstItemContainingText(row);
        return follow(from, expected);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started intent is followed
        // once. If nothing was started it returns null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    private static View view(Activity activity, String tag) {
        // Searches the whole window by tag, which also reaches views inside fragments.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    // ---- set-up and checks ---- //

    private void startServer() throws Exception {
        // The port comes from the app's own server address, so the app reaches this server without
        // any change to its settings.
        int port = Uri.parse(app().getString(R.string.app_syncserver)).getPort();
        server = new SyncServer(port);
        server.addAccount(LOGIN, PASSWORD);
        server.start();
    }

    /** This install as a device that has never registered. */
    private static void newDevice() {
        ClientId.hardwareKey = null;
        ClientId.hardwareUsername = null;
        ClientId.hardwareSerial = null;
        // Uses commit rather than apply, so the preferences are empty before anything reads them.
        app().getSharedPreferences(ClientId.PREFS_FILE, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static ClientId clientId() {
        // Fetched from the app's RoboGuice injector, the same way the app obtains it.
        return RoboGuice.getInjector(app()).getInstance(ClientId.class);
    }

    /**
     * Inserts a row with names only; every other column keeps its table default, so cssyncable
     * reads "0" until an upload. Returns the new row's id.
     */
    private static long addProfile(String first, String last) {
        ContentValues values = new ContentValues();
        values.put("name", first + " " + last);
        values.put("namefirst", first);
        values.put("namelast", last);
        return SDB.get().insert("user", null, values);
    }

    private static String column(long id, String column) {
        // The column name is pasted into the SQL, so it must be one of the tests' literal names.
        // Values come back as strings, so 1 reads as "1". If the row is missing, getString throws.
        Cursor c = SDB.get().rawQuery("select " + column + " from user where _id = ?", new String[]{String.valueOf(id)});
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /**
     * Polls up to 100 times, calling idle and sleeping 50 ms between checks, which gives about 5
     * seconds. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
