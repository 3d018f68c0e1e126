/*
 * Checks the home-screen widget through Robolectric's widget manager shadow. A widget is placed
 * before each test, configured through its settings screen as a user would, and its views are then
 * read back. The tests cover RAM and path widgets, a tap, deletion of the stored settings, and how
 * the configuration screen treats its widget id across pause and finish.
 */
package me.belvaro.diskinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.belvaro.diskinfo.widget.DiskInfoWidget;
import me.belvaro.diskinfo.widget.DiskInfoWidgetConfigure;
import me.belvaro.diskinfo.widget.WidgetSettings;
import me.belvaro.diskinfo.prp.R;

public class DiskInfoWidgetTest extends AppTest {
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // This id is the suffix of every stored setting and the extra that the configuration
        // screen and the provider expect.
        widgetId = widgets.createWidget(DiskInfoWidget.class, R.layout.widget);
    }

    private static void select(Activity activity, int spinnerId, String entry) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Entries are matched by their text, so the labels the tests pass must equal the
            // spinner's entries exactly.
            if (spinner.getItemAtPosition(i).toString().equals(entry)) {
                spinner.setSelection(i);
                // Selection listeners run through the main looper, so idle lets the choice take
                // effect before the next spinner.
                idle();
                return;
            }
        }
        // An unknown entry fails with the entry as the message.
        throw new AssertionError(entry);
    }

    /** Configures the widget as a user does: the spinners, then Save. */
    private Activity configure(String storage, String display, String onClick) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup runs create, start and resume, so the spinners exist before any selection.
        Activity activity = Robolectric.buildActivity(DiskInfoWidgetConfigure.class, intent).setup().get();
        select(activity, R.id.widget_config_partition, storage);
        select(activity, R.id.widget_config_display, display);
        select(activity, R.id.widget_config_onclick, onClick);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        // Save must set RESULT_OK, which tells the host the widget is kept.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return activity;
    }

    private String text(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private SharedPreferences settings() {
        // One settings file serves all widgets; each key ends in the widget's id.
        return app.getSharedPreferences("me.belvaro.diskinfo.widget", 0);
    }

    @Test
    public void ramWidgetShowsFreeMemoryAndABar() {
        configure("RAM", "Free", "Refresh");

        assertEquals("RAM", text(R.id.widget_label));
        // 2 GB available of 8 GB shows as 2, with the unit in a separate view.
        assertEquals("2", text(R.id.widget_value));
        assertEquals(" GB", text(R.id.widget_value2));
        ProgressBar bar = widgets.getViewFor(widgetId).findViewById(R.id.widget_progressBar);
        // The bar shows the free quarter: 2 GB of 8 GB is max / 4.
        assertEquals(bar.getMax() / 4, bar.getProgress());
        // saved without touching the transparency bar: fully opaque
        assertEquals(10, settings().getInt("transparency_" + widgetId, -1));
        // Transparency 10 is drawn at alpha 255, fully opaque.
        assertEquals(255, ((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.backgroundImage)).getImageAlpha());
    }

    @Test
    public void pathWidgetShowsWhatDfGivesForIt() {
        // ShadowStatFs takes block count, free blocks and available blocks. 256 of 1000 blocks
        // available is 25.6 %, shown as 25.
        ShadowStatFs.registerStats("/", 1000, 600, 256);
        // The widget is updated directly with ready-made settings, skipping the configuration
        // screen.
        DiskInfoWidget.updateWidget(app, AppWidgetManager.getInstance(app), widgetId,
                new WidgetSettings("/", 3, 1, 5, 0));

        assertEquals("/", text(R.id.widget_label));
        assertEquals("25", text(R.id.widget_value));
        assertEquals(" %", text(R.id.widget_value2));
        // 127 is half of 255 rounded down, so this background is half see-through, unlike the
        // opaque default.
        assertEquals(127, ((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.backgroundImage)).getImageAlpha());
    }

    @Test
    public void tapRefreshesAndOpensTheApp() {
        configure("RAM", "Used", "Refresh and open DiskInfo");
        // Memory changes after configuring, so the value can only become 4 through the tap's
        // refresh: 8 GB total minus 4 GB available.
        setMemory(8 * GB, 4 * GB);

        // The click fires the pending intent set on the widget's root; idle lets the refresh it
        // triggers run.
        widgets.getViewFor(widgetId).performClick();
        idle();

        assertEquals("4", text(R.id.widget_value));
        // The "and open" choice also starts the list screen.
        assertEquals(ItemListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void removingTheWidgetDeletesItsSettings() {
        configure("RAM", "Used", "Refresh");
        assertTrue(settings().contains("storage_path_" + widgetId));

        // Sends the provider the broadcast that comes when the widget is removed.
        widgets.getAppWidgetProviderFor(widgetId).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

        // Both the storage and the on-click keys of this id are gone.
        assertFalse(settings().contains("storage_path_" + widgetId));
        assertFalse(settings().contains("onclick_" + widgetId));
    }

    @Test
    public void pausedConfigurationKeepsItsWidgetIdUntilLeftWithoutSaving() throws Exception {
        List<Integer> deleted = new ArrayList<>();
        ActivityController<DiskInfoWidgetConfigure> screen = Robolectric.buildActivity(DiskInfoWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        // The private host is replaced by reflection, so deletions are recorded instead of
        // reaching the real widget host; the field name must stay appWidgetHost.
        Field host = DiskInfoWidgetConfigure.class.getDeclaredField("appWidgetHost");
        host.setAccessible(true);
        host.set(screen.get(), new AppWidgetHost(app, 0) {
            @Override
            public void deleteAppWidgetId(int id) {
                deleted.add(id);
            }
        });

        // A pause without finishing, as when another screen covers this one, must keep the id.
        screen.pause().resume();
        assertTrue(deleted.isEmpty());
        screen.get().finish();
        screen.pause();
        // Leaving without Save deletes the unused id exactly once.
        assertEquals(Arrays.asList(widgetId), deleted);
    }
}
