/*
 * Base for the Robolectric tests. Before each test it clears the app-wide item list, makes
 * AsyncTask work run at once on the calling thread and fixes the RAM figures. Tests then idle the
 * main looper to deliver results, and read the list as text through rows and rowStarting.
 */
package me.belvaro.diskinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up: background tasks run at once, RAM is 8 GB with 2 GB available.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * 1,073,741,824 bytes, so 8 * GB is 8,589,934,592.
     */
    protected static final long GB = 1024L * 1024 * 1024;

    protected Application app;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        // the app-wide list outlives a test, as it outlives an activity
        App.getItems().clear();
        // Background work then runs inside execute, but results still go through the main looper,
        // so a test must call idle before reading them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        setMemory(8 * GB, 2 * GB);
    }

    protected void setMemory(long total, long available) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        // The shadow returns these figures to any caller that asks ActivityManager for memory
        // info; 8 GB with 2 GB available gives the RAM row's 75 % used.
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    protected void setPrefs(String... keys) {
        for (String key : keys) {
            // commit writes at once, so the settings hold before the next activity starts.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
        }
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including results posted by background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStarted() {
        // Each call consumes the next started intent, so two checks need two starts.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The list's rows as a user reads them; header rows start with "# ". */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = Start.rowText(list.getAdapter().getView(i, null, list));
            // The disabled rows are the headers, so they get "# " in front, as in "# Memory".
            rows.add(list.getAdapter().isEnabled(i) ? text : "# " + text);
        }
        return rows;
    }

    protected static int rowStarting(ListView list, String start) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(start)) return i;
        }
        // The message lists every row, to show what was there instead.
        throw new AssertionError(start + " not in " + rows);
    }
}
