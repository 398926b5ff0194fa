/*
 * Checks the start-up path a device takes: it takes the application Robolectric built from the
 * manifest, asks the package manager for the launcher intent, starts the activity class that
 * intent names, then reads the text of each row in the home screen's list. The test prints the
 * screen's short class name, the action bar's custom title and each row, then requires exactly
 * five rows in a fixed order.
 */
package com.rentadex.android.medhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentadex.android.medhelper.root.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the application the manifest names, then its launcher activity, as a device starts
 * them; prints what the home screen shows.
 */
public class StartAppTest extends AppTestBase {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // The launcher intent is resolved instead of naming the home activity, so the test follows
        // whichever activity the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

        List<String> rows = rows(home);
        // The casts require the home activity to be an AppCompatActivity whose action bar shows a
        // custom TextView; otherwise a ClassCastException fails the test.
        System.out.println("Screen: " + launch.getComponent().getShortClassName() + ", action bar: "
                + ((TextView) ((AppCompatActivity) home).getSupportActionBar().getCustomView()).getText());
        for (String row : rows) {
            System.out.println("  " + row);
        }
        assertEquals(Arrays.asList("Schedule", "Med Log", "Notes", "Appointments", "Profiles"), rows);
    }

    /**
     * The texts of the home screen's rows.
     */
    public static List<String> rows(Activity home) {
        ListView list = (ListView) home.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build a new row for every position, so rows
            // that would be off screen are read too.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text_name)).getText().toString());
        }
        return rows;
    }
}
