package com.rentadex.android.debug;

import com.rentadex.android.medhelper.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * An uncaught exception: the crash report is uploaded, then the crash goes on to the handler that
 * was in place before.
 */
public class TopExceptionHandlerTest extends AppTestBase {

    @Test
    public void theCrashGoesOnOnlyOnceTheReportUploadHasEnded() throws Exception {
        ThreadGroup crashing = new ThreadGroup("crashing");
        int[] threadsLeft = { -1 };
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> threadsLeft[0] = crashing.activeCount());
        try {
            Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(RuntimeEnvironment.getApplication()));
            Thread crash = new Thread(crashing, () -> {
                throw new IllegalStateException("crash");
            });
            crash.start();
            crash.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Only the crashing thread itself: the upload thread it started has ended.
        assertEquals(1, threadsLeft[0]);
    }
}
