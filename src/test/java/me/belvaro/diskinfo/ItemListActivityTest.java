/*
 * Drives the list screen end to end with Robolectric. The tests cover loading and refreshing the
 * list, sharing, settings, the first-start note, the about dialog's log, the pro page, and the
 * two-pane layout on a tablet-sized screen. start builds a fresh activity and idles, so each test
 * sees a loaded list, and it keeps the controller for later lifecycle steps.
 */
package me.belvaro.diskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.preferences.MyPreferenceActivity;
import me.belvaro.diskinfo.prp.R;

public class ItemListActivityTest extends AppTest {

    /**
     * Set by start; tests use it to pause, resume or destroy the last activity built.
     */
    private ActivityController<ItemListActivity> controller;

    private ItemListActivity start() {
        controller = Robolectric.buildActivity(ItemListActivity.class).setup();
        // Delivers the load result queued on the main looper; without this, the list is still
        // empty.
        idle();
        return controller.get();
    }

    private static ListView list(ItemListActivity activity) {
        return activity.findViewById(R.id.item_list).findViewById(android.R.id.list);
    }

    private static void tapMenu(ItemListActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Menu actions may post work, so the looper runs before the caller checks anything.
        idle();
    }

    @Test
    public void startListsMemoryWithItsSizes() {
        List<String> rows = rows(list(start()));

        // The rows helper marks header rows with "# ".
        assertTrue(rows.toString(), rows.contains("# Memory"));
        // 8 GB in all, 2 GB available: 6 GB used
        assertTrue(rows.toString(), rows.contains("RAM   8 GB   75 %"));
    }

    @Test
    public void refreshButtonLoadsTheListAgain() {
        ItemListActivity activity = start();
        // Changed after the first load, so only a reload can show the new figures.
        setMemory(4 * GB, 3 * GB);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Refresh is an action view, so its inner button is clicked rather than the menu item.
        toolbar.getMenu().findItem(R.id.refresh).getActionView().findViewById(R.id.refreshButton).performClick();
        idle();

        // 4 GB total with 3 GB available is 1 GB used, or 25 %.
        assertTrue(rows(list(activity)).contains("RAM   4 GB   25 %"));
    }

    @Test
    public void refreshWorksAgainAfterLeavingTheListWhileItLoaded() {
        ItemListActivity activity = start();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        // Back before the load's result arrives
        controller.pause().stop().destroy();
        // Runs the result queued for the destroyed activity, which must not block later loads.
        idle();
        setMemory(4 * GB, 3 * GB);

        ItemListActivity again = start();
        // The new activity's refresh must load again and show the new memory figures.
        tapMenu(again, R.id.refresh);

        assertTrue(rows(list(again)).contains("RAM   4 GB   25 %"));
    }

    @Test
    public void shareSendsTheDetailsOfEveryRow() {
        ItemListActivity activity = start();
        tapMenu(activity, R.id.share);

        Intent chooser = nextStarted();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("--------------------------\n Memory\n--------------------------\n"
                + " * RAM\n   Used: 6 GB, Free: 2 GB, Total space: 8 GB\n"));
        // one entry for each row that is not a header
        int entries = 0;
        // Each item starts with " * " in the shared text.
        for (String line : text.split("\n")) entries += line.startsWith(" * ") ? 1 : 0;
        int rows = 0;
        for (String row : rows(list(activity))) rows += row.startsWith("# ") ? 0 : 1;
        // Every row that is not a header appears in the share exactly once.
        assertEquals(rows, entries);
    }

    @Test
    public void settingsChangeTheListWhenTheUserComesBack() {
        // 1000 blocks of 4096 bytes, 500 of them available.
        ShadowStatFs.registerStats("/dev/shm", 1000, 600, 500);
        ItemListActivity activity = start();
        tapMenu(activity, R.id.settings);

        Intent settings = nextStarted();
        assertEquals(MyPreferenceActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is built from the intent the menu started.
        MyPreferenceActivity prefs = Robolectric.buildActivity(MyPreferenceActivity.class, settings).setup().get();
        assertEquals("Settings", ((Toolbar) prefs.findViewById(R.id.toolbar)).getTitle());
        PreferenceFragment fragment = (PreferenceFragment) prefs.getFragmentManager().findFragmentById(R.id.content_frame);
        // setChecked stores each value in the preferences, as a user's tap would.
        for (String key : new String[]{"expert_mode", "show_tmpfs", "compact_mode", "show_fs"}) {
            ((CheckBoxPreference) fragment.findPreference(key)).setChecked(true);
        }
        // Pause and resume stand for returning to the list, which must pick up the new settings
        // and reload.
        controller.pause().resume();
        idle();

        // 500 * 4096 = 2,048,000 B, about 1.95 MB, shows as 2; the total of 4,096,000 B is about
        // 3.9 MB. show_fs adds [tmpfs] after the name.
        List<String> rows = rows(list(activity));
        assertTrue(rows.toString(), rows.contains("# Temporary file systems (tmpfs)"));
        // 1000 blocks of 4 KB, 500 available; compact mode shows free/total
        assertTrue(rows.toString(), rows.contains("/dev/shm [tmpfs]   f: 2/3.9 MB"));
    }

    @Test
    public void firstStartShowsTheNoteOnce() {
        start();
        // The first start finds no stored flag, so the note is shown.
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.startup_message), shadowOf(note).getMessage().toString());

        // Both shadows are reset, so an old dialog can't pass for a new one.
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        start();
        // The second start finds the flag and shows nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutShowsVersionAndSendsTheGatheredLog() throws Exception {
        ItemListActivity activity = start();
        tapMenu(activity, R.id.about);

        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The app name and the version from the package info.
        assertEquals("DiskInfo 1.0", shadowOf(about).getTitle().toString());
        List<Runnable> gathering = new ArrayList<>();
        // The gathering is queued here instead of run, so the test decides when it finishes.
        ShadowPausedAsyncTask.overrideExecutor(gathering::add);
        about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // while the log is gathered, a collection runs and only the app holds the about dialog
        about = null;
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        // The listener survives this collection only if the shown dialog still holds it.
        System.gc();
        // Runs the queued gathering; its result reaches the about dialog through the main looper.
        gathering.get(0).run();
        idle();

        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String log = send.getStringExtra(Intent.EXTRA_TEXT);
        String partitions = Files.readAllLines(Paths.get("/proc/partitions")).get(0);
        // The log holds the real /proc/partitions of the machine running the test, so the test
        // reads the same file to compare.
        assertTrue(log, log.contains("partitions\n" + partitions));
        // The df output follows, starting with its header.
        assertTrue(log, log.contains("df\nFilesystem"));
    }

    @Test
    public void proFeaturesOpenTheStorePageOfThePro() {
        ItemListActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The pro menu entry is visible in this package.
        assertTrue(toolbar.getMenu().findItem(R.id.pro_features).isVisible());
        tapMenu(activity, R.id.pro_features);

        Intent pro = nextStarted();
        ProFeaturesActivity page = Robolectric.buildActivity(ProFeaturesActivity.class, pro).setup().get();
        page.findViewById(R.id.button).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The page's button opens the store page of the pro package.
        assertEquals("market://details?id=me.belvaro.diskinfo.prp", store.getDataString());

        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.get_pro, 0);
        // The page's toolbar action opens the same store page.
        assertEquals(store.getDataString(), nextStarted().getDataString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void tabletShowsTheDetailsBesideTheList() {
        // The sw600dp qualifier gives a tablet-sized configuration, under which the list screen
        // reports two panes.
        ItemListActivity activity = start();

        assertTrue(activity.isTwoPane());
        View details = activity.getFragmentManager().findFragmentById(R.id.item_detail_container).getView();
        // The details pane beside the list already shows a pie, here at 75%.
        assertEquals("75%", ((TextView) details.findViewById(R.id.piePercentage)).getText().toString());
        assertFalse(rows(list(activity)).isEmpty());
        assertNotNull(activity.findViewById(R.id.item_detail_container));
    }
}
