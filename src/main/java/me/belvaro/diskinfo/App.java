/*
 * Holds the application context and one shared, lazily created item list in static fields;
 * onCreate fills both, so later getters see them.
 */
package me.belvaro.diskinfo;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.item.BaseItem;

public class App extends Application {
    private static Context context;
    private static List<BaseItem> items;

    public static Context getAppContext() {
        return context;
    }

    public static List<BaseItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }

        return items;
    }

    /**
     * Unlike getItems, this returns null when nothing has created the list yet.
     */
    public static List<BaseItem> peekItems() {
        return items;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        getItems();
    }
}
