package com.rentadex.android.medhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.rentadex.android.medhelper.calendar.MonthAdapter;
import com.rentadex.android.medhelper.calendar.MonthCalendar;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.root.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: AsyncTasks run at once, so idle() delivers their results; the path the
 * code builds from Environment.getDataDirectory() leads to the app's data folder, where the host
 * keeps the database and files; and the database that SDB keeps across tests is closed before and
 * after each, so each test opens its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder hostFolder = new TemporaryFolder();

    private File androidData;

    @Before
    public void setUpHost() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One of the app's other threads (DBHandler's) may have reopened the last test's database after it ended.
        SDB.get().close();
        Application app = RuntimeEnvironment.getApplication();
        androidData = ReflectionHelpers.getStaticField(Environment.class, "DIR_ANDROID_DATA");
        File root = hostFolder.newFolder("android-data");
        new File(root, "data").mkdirs();
        Files.createSymbolicLink(new File(root, "data/" + app.getPackageName()).toPath(), app.getDataDir().toPath());
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", root);
    }

    /**
     * Loaders (the calendars' month loads, the lists' cursors) run on the support library's own
     * threads, which overrideExecutor does not reach. One still querying when SDB is closed here
     * reopens this test's database, or keeps it open past the next test's close, and the next
     * test then writes into it; so the test ends once they are done.
     */
    @After
    public void restoreHost() throws Exception {
        ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(
                Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        for (int i = 0; i < 3000 && loaders.getCompletedTaskCount() < loaders.getTaskCount(); i++) {
            Thread.sleep(20);
        }
        assertEquals("loaders still running", loaders.getTaskCount(), loaders.getCompletedTaskCount());
        SDB.get().close();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", androidData);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The first view of that type in the tree under root, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The screen's list once its loader, which queries on a background thread, has delivered count rows.
     * It idles first, so a change the test just made has reached the list before it is counted.
     */
    public static ListView filledList(Activity activity, int count) throws InterruptedException {
        return waitForRows((ListView) activity.findViewById(android.R.id.list), count);
    }

    public static ListView waitForRows(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            if (list.getAdapter() != null && list.getAdapter().getCount() == count) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    /** The calendar cell of that day of the shown month, as the grid draws it. */
    public static View cell(Activity calendar, int dayofmonth) {
        GridView grid = (GridView) calendar.findViewById(R.id.gridview);
        MonthAdapter adapter = (MonthAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            MonthCalendar.Day day = (MonthCalendar.Day) adapter.getItem(i);
            if (!day.before && !day.after && day.dayofmonth == dayofmonth) return adapter.getView(i, null, grid);
        }
        throw new AssertionError("no day " + dayofmonth);
    }

    /** The loader runs on its own thread: waits until the day shows its mark (doses, readings, appointments). */
    public static void loaded(Activity calendar, int dayofmonth) throws InterruptedException {
        for (int i = 0; i < 500 && cell(calendar, dayofmonth).findViewById(R.id.cellTR).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * The month calendar that the day list of a 1st opens from its menu on a device west of UTC (New York),
     * where that day's static midnight is still in the month before: the grid holds every day of the month,
     * and what is stored on the 31st marks that day.
     */
    public static Activity calendarWestOfUtc(Class<? extends Activity> dayList, Intent toDayList,
            Class<? extends Activity> calendarClass) throws InterruptedException {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Activity list = start(dayList, toDayList);
            shadowOf(list).clickMenuItem(R.id.ACTION_CALENDAR);
            Activity calendar = start(calendarClass, shadowOf(list).getNextStartedActivity());
            loaded(calendar, 31);
            assertEquals(View.VISIBLE, cell(calendar, 31).findViewById(R.id.cellTR).getVisibility());
            return calendar;
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
