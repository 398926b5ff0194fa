/*
 * Starts the pro build under its own manifest and checks that the application object is pro.App
 * and has set Globo.level to pro. It then opens whatever activity the package manager names as
 * launcher, prints its home rows, and compares them with the five expected labels in order.
 */
package com.rentadex.android.medhelper.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.StartAppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The pro start: the pro manifest's application, pro.App, then the launcher activity; prints what
 * the home screen shows.
 */
@Config(manifest = "pro/AndroidManifest.xml")
public class StartProTest extends AppTestBase {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertEquals("pro", Globo.level);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name from the intent, so the test follows the manifest
        // rather than a fixed class.
        Activity home = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

        List<String> rows = StartAppTest.rows(home);
        System.out.println("Pro screen: " + launch.getComponent().getShortClassName());
        for (String row : rows) {
            System.out.println("  " + row);
        }
        assertEquals(Arrays.asList("Schedule", "Med Log", "Notes", "Appointments", "Profiles"), rows);
    }
}
