/*
 * Exercises items in the home screen's action bar: each test clicks a menu item and checks the
 * dialog fragment or the started intent that results. Network state and resolvable apps are set
 * through Robolectric's shadows before the click, because they are read when the item is clicked.
 * The last test drives the home and preferences activities through their lifecycles by hand, in
 * the order a device uses when one activity covers another. It then reads the analytics log tag.
 */
package com.rentadex.android.medhelper.act2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.act.EditPreferences;
import com.rentadex.android.medhelper.root.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class DashboardMenuTest extends AppTestBase {

    private Dashboard home() {
        return start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        Dashboard home = home();
        shadowOf(home).clickMenuItem(R.id.ACTION_ABOUT);
        idle();
        // The about dialog is a support-library dialog fragment, so it is found by tag after idle.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dialogabout"));
    }

    @Test
    public void aWebItemOfflineShowsTheNetworkError() {
        Dashboard home = home();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadow report no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.ACTION_WEBSITE);
        idle();
        DialogFragment alert = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialogAlert");
        assertEquals("Network Error", alert.getArguments().getString("title"));
        // When offline, the error dialog replaces the browser: no activity is started.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void rateUsWithNoStoreAppOpensTheStoresWebPage() {
        Dashboard home = home();
        // With checkActivities on, starting an intent that no activity resolves throws. Only the
        // web intent registered below can start, so the rate item must fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + home.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // The registered intent must equal the one the home screen builds for the resolve info to
        // match.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);

        shadowOf(home).clickMenuItem(R.id.ACTION_RATEUS);
        idle();
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void backFromPreferencesTheAnalyticsSessionIsOpenAgain() {
        // setup runs the home screen through create, start and resume.
        ActivityController<Dashboard> home = Robolectric.buildActivity(Dashboard.class,
                new Intent(RuntimeEnvironment.getApplication(), Dashboard.class)).setup();
        idle();
        shadowOf(home.get()).clickMenuItem(R.id.ACTION_PREFERENCES);
        // Device order: the old activity pauses, the new one is created and resumed, then the old
        // one stops. Going back pauses the new one, restarts and resumes the old one, then stops
        // and destroys the new one.
        home.pause();
        ActivityController<EditPreferences> prefs = Robolectric.buildActivity(EditPreferences.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        home.stop();
        prefs.pause();
        home.restart().start().resume();
        prefs.stop().destroy();
        idle();

        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Localytics")) {
            // Upload messages are skipped, so last holds the final other message under the tag. It
            // must be open once the home screen has resumed.
            if (!item.msg.equals("upload")) {
                last = item.msg;
            }
        }
        assertEquals("open", last);
    }
}
