package com.rentadex.android.medhelper.act2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.root.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dialogabout"));
    }

    @Test
    public void aWebItemOfflineShowsTheNetworkError() {
        Dashboard home = home();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.ACTION_WEBSITE);
        idle();
        DialogFragment alert = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialogAlert");
        assertEquals("Network Error", alert.getArguments().getString("title"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
