package com.rentadex.android.medhelper.act2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rentadex.android.medhelper.AppTestBase;
import com.rentadex.android.medhelper.StartApp;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.rentadex.android.medhelper.ScheduleFixture.NO_END;
import static com.rentadex.android.medhelper.ScheduleFixture.currentInventory;
import static com.rentadex.android.medhelper.ScheduleFixture.prescription;
import static com.rentadex.android.medhelper.ScheduleFixture.profile;
import static com.rentadex.android.medhelper.ScheduleFixture.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the schedule and the med log of one day, and the doses of one reminder time.
 */
public class MyScheduleTest extends AppTestBase {

    private final long today = CalendarUtilStatic.startOfDayInMillis(Clock.newStatic());

    /** Opens the home screen row of that name the way a tap does. */
    private Activity fromHome(String name, Class<? extends Activity> expected) {
        Dashboard home = start(Dashboard.class, new Intent(RuntimeEnvironment.getApplication(), Dashboard.class));
        int row = StartApp.rows(home).indexOf(name);
        ListView list = (ListView) home.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** The text lines of each row of a day list. */
    private static List<List<String>> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> lines = new ArrayList<String>();
            texts(list.getAdapter().getView(i, null, list), lines);
            rows.add(lines);
        }
        return rows;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String subtitle(Activity a) {
        return ((android.support.v7.app.AppCompatActivity) a).getSupportActionBar().getSubtitle().toString();
    }

    @Test
    public void todaysScheduleShowsTheTimesOfADailyPrescription() {
        long p = prescription(profile("Ann"), "Aspirin", 0, today, NO_END);
        time(p, 8 * 60, 1, 0);
        time(p, 20 * 60, 2, 0);

        Activity schedule = fromHome("Schedule", ListMySchedule.class);

        assertEquals(DateUtilStatic.getMedDate(today), subtitle(schedule));
        List<List<String>> rows = rows(schedule);
        assertEquals(2, rows.size());
        assertEquals(DateUtilStatic.intHourToString(8 * 60), rows.get(0).get(0));
        assertEquals("0 - 1 Aspirin", rows.get(0).get(1));
        assertEquals(DateUtilStatic.intHourToString(20 * 60), rows.get(1).get(0));
        assertEquals("0 - 2 Aspirin", rows.get(1).get(1));
    }

    @Test
    public void markingATimeTakenLogsItInTheMedLogAndTakesItFromTheSupply() {
        long p = prescription(profile("Ann"), "Aspirin", 0, today, NO_END);
        time(p, 8 * 60, 1, 0);

        Activity schedule = fromHome("Schedule", ListMySchedule.class);
        ListView list = (ListView) schedule.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(schedule).getNextStartedActivity();
        assertEquals("schedule", open.getAction());
        ViewMySchedule view = start(ViewMySchedule.class, open);

        View row = ((ViewGroup) view.findViewById(R.id.reminders)).getChildAt(0);
        assertEquals("Aspirin", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.taken)).isChecked());
        shadowOf(view).clickMenuItem(R.id.ACTION_SAVE);
        assertTrue(view.isFinishing());

        Cursor c = SDB.get().rawQuery("select actualdosage, scheduledtime from doselog where prescriptionid=?",
                new String[]{String.valueOf(p)});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1f, c.getFloat(0), 0);
        assertEquals(today + 8 * 3600000L, c.getLong(1));
        c.close();
        assertEquals(29f, currentInventory(p), 0);

        List<List<String>> log = rows(fromHome("Med Log", ListMedLog.class));
        assertEquals(1, log.size());
        assertEquals("1 - 1 Aspirin", log.get(0).get(2));
    }
}
