/*
 * Home-screen widget provider that shows one storage figure per widget: used or free space, as a
 * size or a percentage, for RAM, swap or a mount path. updateWidget builds the RemoteViews from
 * the widget's stored settings. It sets a label, a two-part value and a progress bar scaled from
 * total and free space, applies the theme, and pushes the result to AppWidgetManager. Taps
 * broadcast back to this provider, where onReceive refreshes that widget and may also open
 * ItemListActivity. onUpdate refreshes every listed widget, and onDeleted drops their stored
 * settings.
 */
package me.belvaro.diskinfo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.widget.RemoteViews;

import java.util.ArrayList;

import me.belvaro.diskinfo.ItemListActivity;
import me.belvaro.diskinfo.item.BaseItem;
import me.belvaro.diskinfo.item.MountPoint;
import me.belvaro.diskinfo.source.DfReader;
import me.belvaro.diskinfo.source.DiskUtils;
import me.belvaro.diskinfo.source.SwapInfoReader;
import me.belvaro.diskinfo.source.VolumeNames;
import me.belvaro.diskinfo.util.SizeUtils;
import me.belvaro.diskinfo.util.StringUtils;
import me.belvaro.diskinfo.prp.R;

public class DiskInfoWidget extends AppWidgetProvider {

    /**
     * Custom actions set on the click intent; onReceive handles the first two.
     */
    public static String ACTION_UPDATE = "DISKINFO_WIDGET_UPDATE";
    public static String ACTION_UPDATE_AND_RUN_APP = "DISKINFO_WIDGET_UPDATE_AND_RUN_APP";
    public static String ACTION_UPDATE_ALL = "DISKINFO_WIDGET_UPDATE_ALL";

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, WidgetSettings settings) {
        // Null settings are loaded for this id, and a stored empty path ends the call without
        // touching the widget's views.
        if (settings==null) {
            settings = DiskInfoWidgetConfigure.loadSettings(context, appWidgetId);
            if (settings.isPathEmpty()) {
                return;
            }
        }
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

        // Clicking the widget sends an update broadcast to this provider
        Intent clickIntent = new Intent(context, DiskInfoWidget.class);

        // An onClick value of 0 means refresh only; any other value also launches the app in
        // onReceive.
        clickIntent.setAction(settings.getOnClick() == 0 ? ACTION_UPDATE : ACTION_UPDATE_AND_RUN_APP);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Using the widget id as request code keeps one PendingIntent per widget. PendingIntents
        // differing only in extras count as equal, so a shared code would let FLAG_UPDATE_CURRENT
        // give every widget the last id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.widget, pendingIntent);

        BaseItem item = null;
        Boolean highlight = false;

        // Shown when no item can be read; with the progress defaults of 1 and 0 the bar stays
        // empty.
        String label = context.getResources().getString(R.string.widget_error);

        String[] text = null;
        Integer progressMax = 1, progressVal = 0;

        // An empty path skips the label, value and bar, so only the theme is applied.
        if (settings.getStoragePath().length() > 0) {

            // RAM and Swap are reserved path values; anything else goes to DfReader as a path.
            if (settings.getStoragePath().equals("RAM")) {
                item = DiskUtils.getMemoryInfo(context);
                label = item.getName();
            } else if (settings.getStoragePath().equals("Swap")) {
                item = SwapInfoReader.getSwapInfo();
                // Swap info may be missing, which leaves the error label.
                if (item != null) {
                    label = item.getName();
                }
            } else {
                item = null;
                if (settings.getStoragePath() != null && !settings.getStoragePath().equals("")) {
                    DfReader dfReader = new DfReader(settings.getStoragePath());
                    ArrayList<MountPoint> list = dfReader.readDf();
                    // Only a result of exactly one mount point is shown; none or several keep the
                    // error label.
                    if (list != null && list.size() == 1) {
                        item = list.get(0);
                        label = VolumeNames.labelFor(item.getMountPath());
                        // A missing volume name falls back to the configured path.
                        if (label == null || label.length() == 0) {
                            label = settings.getStoragePath();
                        }
                    }
                }
            }

            if (item != null) {
                // display data in item
                String widgetData;
                switch (settings.getStorageType()) {
                    case 0: // used
                        widgetData = item.getUsage().getUsedText();
                        break;
                    case 1: // used percent
                        widgetData = item.getUsage().usedPercentText() + " %";
                        break;
                    case 2: // free
                        widgetData = item.getUsage().getFreeText();
                        // Free-space figures get the highlight color in applyTheme.
                        highlight = true;
                        break;
                    case 3: // free percent
                        widgetData = item.getUsage().freePercentText() + " %";
                        highlight = true;
                        break;
                    default:
                        widgetData = "";
                        break;
                }

                text = StringUtils.split(widgetData);
                // setProgressBar takes int values, so the byte counts are first scaled to an int
                // pair.
                Pair<Integer, Integer> p = SizeUtils.scaleToIntPair(item.getUsage().getTotal(), item.getUsage().getFree());
                progressMax = p.first;
                progressVal = p.second;

            }

            // Set label
            views.setTextViewText(R.id.widget_label, label);

            // The value shows only when splitting gives exactly two parts, with the second set off
            // by a space; otherwise both value views keep what they held.
            if (text != null && text.length == 2) {
                views.setTextViewText(R.id.widget_value, text[0]);
                views.setTextViewText(R.id.widget_value2, " " + text[1]);
            }
            views.setProgressBar(R.id.widget_progressBar, progressMax, progressVal, false);
        }

        applyTheme(settings.getTheme(), settings.getTransparency(), views, context, highlight);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static void applyTheme(Integer theme, Integer alpha, RemoteViews views, Context context, Boolean highlight) {
        Resources res = context.getResources();
        int color;
        // Theme: 1 is light, any other value dark
        if (theme == 1) {
            views.setImageViewResource(R.id.backgroundImage, R.drawable.appwidget_bg);
            views.setTextColor(R.id.widget_label, res.getColor(R.color.label_light_theme));
            if (highlight) {
                color = res.getColor(R.color.size_light_theme_used);
            } else {
                color = res.getColor(R.color.size_light_theme);
            }
        } else {
            views.setImageViewResource(R.id.backgroundImage, R.drawable.appwidget_dark_bg);
            views.setTextColor(R.id.widget_label, res.getColor(R.color.label_dark_theme));
            if (highlight) {
                color = res.getColor(R.color.size_dark_theme_used);
            } else {
                color = res.getColor(R.color.size_dark_theme);
            }
        }
        views.setTextColor(R.id.widget_value, color);
        views.setTextColor(R.id.widget_value2, color);

        // Alpha in steps of tenths; 10 means fully opaque
        if (alpha != 10) {
            // Each step is 25.5 of the 255 alpha range, so 4 gives 102; at 10 no alpha is set and
            // the drawable is left as it is.
            int alphaInt = (int) (alpha * 25.5);
            views.setInt(R.id.backgroundImage, "setAlpha", alphaInt);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the settings stored for it.
        for (int appWidgetId : appWidgetIds) {
            DiskInfoWidgetConfigure.deleteSettings(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget broadcasts to onUpdate and onDeleted before
        // the custom actions are checked.
        super.onReceive(context, intent);
        if (ACTION_UPDATE.equals(intent.getAction()) || ACTION_UPDATE_AND_RUN_APP.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // A missing id becomes INVALID_APPWIDGET_ID and still goes to updateWidget.
                Integer widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                updateWidget(context, appWidgetManager, widgetId, null);
            }
            // The app launches even when the intent carried no extras.
            if (ACTION_UPDATE_AND_RUN_APP.equals(intent.getAction())) {
                // Create an Intent to launch ItemListActivity
                Intent i = new Intent(context, ItemListActivity.class);
                // A receiver context has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            // Null settings make updateWidget load each widget's stored settings and skip any
            // widget with an empty path.
            updateWidget(context, appWidgetManager, appWidgetIds[i], null);
        }
    }

}
