/*
 * Checks the first-run prompts the home screen shows as dialog fragments, each found by tag:
 * what's new, the backup feature and a changed agreement. The state that decides them is written
 * before the screen starts: a stored whatsnewcode preference, or AppData and BackupSchedule
 * records saved together with an agreement file on disk. Each test that answers a prompt starts
 * the screen a second time, to check the stored answer keeps the prompt away.
 */
package com.rentadex.android.medhelper.act2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.model.AppData;
import com.rentadex.android.medhelper.model.BackupSchedule;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.AgreementFileUtil;
import com.rentadex.android.medhelper.util.PrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The home screen's first-run prompts: each is shown while its rule holds, stores the answer and
 * is not shown again.
 */
public class DashboardPromptsTest extends AppTestBase {

    private Dashboard home() {
        return start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
    }

    private static DialogFragment dialog(Dashboard home, String tag) {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void aNewInstallShowsNoPrompt() {
        Dashboard home = home();
        assertNull(dialog(home, "dialogwhatsnew"));
        assertNull(dialog(home, "dialognewbackupfeature"));
        assertNull(dialog(home, "dialognewagreement"));
        // A new install already stores 2 for the backup feature, the same value an answered prompt
        // leaves, so that prompt never appears later.
        assertEquals(2, new PrefUtil(home).getNewBackupFeature());
    }

    @Test
    public void anUpgradeShowsWhatsNewAndTheBackupFeatureOnce() {
        // A stored whatsnewcode of 1 makes this start count as an upgrade.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("whatsnewcode", 1).commit();
        Dashboard home = home();
        assertNotNull(dialog(home, "dialogwhatsnew"));
        click(dialog(home, "dialognewbackupfeature"), DialogInterface.BUTTON_NEGATIVE);
        // A negative answer still stores 2, which keeps the prompt from showing again.
        assertEquals(2, new PrefUtil(home).getNewBackupFeature());

        home = home();
        assertNull(dialog(home, "dialogwhatsnew"));
        assertNull(dialog(home, "dialognewbackupfeature"));
    }

    @Test
    public void aChangedAgreementIsShownUntilAccepted() throws Exception {
        AppData appData = new AppData();
        appData.acceptance_of_terms = 1;
        // The stored length 3 differs from the length of the file written below, which is what
        // marks the agreement as changed.
        appData.agreement_file_length = 3;
        appData.save();
        BackupSchedule schedule = new BackupSchedule();
        schedule.state = true;
        schedule.save();
        String name = RuntimeEnvironment.getApplication().getString(R.string.agreement_file_name);
        // The file is written at the path AgreementFileUtil gives for the agreement name, after
        // its parent folders are created.
        File file = new File(AgreementFileUtil.getFilePath(RuntimeEnvironment.getApplication(), name));
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write("<p>The updated agreement.</p>");
        writer.close();

        Dashboard home = home();
        click(dialog(home, "dialognewagreement"), DialogInterface.BUTTON_POSITIVE);
        // Accepting stores the file's current length; a new AppData reads it back from storage.
        assertEquals(file.length(), new AppData().agreement_file_length);

        home = home();
        assertNull(dialog(home, "dialognewagreement"));
    }
}
