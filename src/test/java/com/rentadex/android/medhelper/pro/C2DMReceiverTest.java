/*
 * Drives the pro build's push receiver as a started service and checks the files its upload thread
 * leaves behind. There must be one non-empty report for each name in REPORTS, holding only the
 * data of the profile whose public key came in the message. The work runs on other threads, so
 * each test polls with waitFor until the service has stopped itself and no thread is running
 * MessageHandler or DeviceRegistrar code. The tests cover a known key, an unknown key, the wake
 * lock held across the upload, and a registration the app server could not receive.
 */
package com.rentadex.android.medhelper.pro;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.google.android.c2dm.C2DMUtil;
import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.util.Clock;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message asking for a profile's reports, as the push service delivers it to the pro
 * build's receiver.
 */
@Config(manifest = "pro/AndroidManifest.xml")
public class C2DMReceiverTest extends AppTestBase {

    /**
     * Thirteen files, every one of which must be written and non-empty after an upload for a known
     * key.
     */
    private static final String[] REPORTS = {"appointment.html", "doctor.html", "inventory.html", "log_as_recorded.html",
            "log_as_scheduled.html", "note.html", "pharmacy.html", "prescription.html", "profile.html", "schedule.html",
            "schedulelog.xls", "vitals.html", "vitals.xls"};

    private File files;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the folders it resolved in a static cache, but each test has its own
        // folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection opens it; clearing it before each test stops folders
        // resolved for an earlier test's files directory from being reused.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        files = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @Test
    public void anUploadMessageLeavesThatProfilesReportsInTheFilesFolder() throws Exception {
        profile("Ann", "ann-public-key", "Blood Pressure");
        profile("Bob", "bob-public-key", "Cholesterol");

        receive("upload", "ann-public-key");

        for (String report : REPORTS) {
            // The report name is the failure message, so a failure names the file; File.length()
            // is 0 for a file that does not exist.
            assertTrue(report, new File(files, report).length() > 0);
        }
        String prescriptions = new String(Files.readAllBytes(new File(files, "prescription.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(prescriptions.contains("Blood Pressure"));
        assertFalse(prescriptions.contains("Cholesterol"));
        // The prescriptions report must hold only the asking profile's prescription, and no
        // <style> block.
        assertFalse(prescriptions.contains("<style>"));
    }

    @Test
    public void anUnknownKeyLeavesNoReports() throws Exception {
        profile("Ann", "ann-public-key", "Blood Pressure");

        receive("upload", "someone-else");

        // With the filter, files.list gives an empty array when no .html or .xls file was written.
        assertArrayEquals(new String[0], files.list((dir, name) -> name.endsWith(".html") || name.endsWith(".xls")));
    }

    @Test
    public void theDeviceStaysAwakeUntilTheReportsAreMade() throws Exception {
        profile("Ann", "ann-public-key", "Blood Pressure");
        synchronized (SDB.class) {
            // the upload thread waits here for the database, after the receiver is done
            C2DMReceiver receiver = startReceiver(message("upload", "ann-public-key"));
            waitFor(() -> shadowOf(receiver).isStoppedBySelf());
            // While the SDB class lock is held, the service has already stopped itself, yet the
            // wake lock must still be held.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
        // Once the lock is released the upload can finish; afterwards the report exists and the
        // wake lock has been let go.
        waitFor(() -> !running());
        assertTrue(new File(files, "profile.html").length() > 0);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aRegistrationTheServerDidNotTakeIsMadeAgainAtTheNextStart() throws Exception {
        profile("Ann", "ann-public-key", "Blood Pressure");
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        registration.putExtra("registration_id", "push-id-1");
        // the app server it reports to is not reachable
        C2DMReceiver receiver = startReceiver(registration);
        waitFor(() -> shadowOf(receiver).isStoppedBySelf() && !running());
        // Since the registration id could not be reported, C2DMUtil must not count the app as
        // registered.
        assertFalse(C2DMUtil.isRegistered(RuntimeEnvironment.getApplication()));
    }

    /**
     * Starts the receiver with a RECEIVE intent and waits until it has handled it and the upload
     * thread it starts has ended.
     */
    private static void receive(String collapseKey, String publickey) throws Exception {
        C2DMReceiver receiver = startReceiver(message(collapseKey, publickey));
        waitFor(() -> shadowOf(receiver).isStoppedBySelf() && !running());
    }

    private static Intent message(String collapseKey, String publickey) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("collapse_key", collapseKey);
        message.putExtra("pubkey", publickey);
        return message;
    }

    private static C2DMReceiver startReceiver(Intent intent) {
        // create() and then startCommand with flags 0 and start id 1 deliver the intent as one
        // start would. The service instance is returned so that its stopped-by-self state can be
        // read.
        return Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1).get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 60 seconds and returns quietly on timeout, leaving the
        // assertions after it to fail; it always sleeps once before the first check.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        do {
            Thread.sleep(50);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** Whether a thread the push classes started (upload or registration) is still at work. */
    private static boolean running() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // startsWith also matches nested and anonymous classes of the two, whose names add
                // a $ suffix.
                if (frame.getClassName().startsWith("com.google.android.c2dm.MessageHandler")
                        || frame.getClassName().startsWith("com.google.android.c2dm.DeviceRegistrar")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A profile holding its push key and one prescription running through today.
     */
    private static void profile(String name, String publickey, String prescription) {
        ContentValues user = new ContentValues();
        user.put("name", name);
        user.put("publickey", publickey);
        ContentValues cv = new ContentValues();
        cv.put("name", prescription);
        cv.put("userid", SDB.get().insert("user", null, user));
        // The prescription runs from 60 days before Clock.newStatic() to 60 days after, so it
        // covers the present day.
        cv.put("startdate", Clock.newStatic() - TimeUnit.DAYS.toMillis(60));
        cv.put("enddate", Clock.newStatic() + TimeUnit.DAYS.toMillis(60));
        SDB.get().insert("prescription", null, cv);
    }
}
