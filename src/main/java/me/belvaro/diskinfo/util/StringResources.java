/*
 * Looks up strings through the app-wide context, so code without a context can still get them, and
 * falls back to the given text before that context is set.
 */
package me.belvaro.diskinfo.util;

import android.content.Context;

import me.belvaro.diskinfo.App;

/**
 * App strings for code that has no context at hand.
 */
public class StringResources {
    /**
     * The app's string, or the fallback when no context is there yet.
     */
    public static String getString(int resId, String fallback) {
        Context context = App.getAppContext();
        return context == null ? fallback : context.getString(resId);
    }
}
