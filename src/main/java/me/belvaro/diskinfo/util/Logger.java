/*
 * Logging that stays off unless enabled is true; when on, each message goes to the Android error
 * log under its tag and is appended, prefixed with "D: ", to a shared buffer.
 */
package me.belvaro.diskinfo.util;

import android.util.Log;

/**
 * Simple logger, which also collects logged messages in a buffer.
 */
public class Logger {

    private static boolean enabled = false;
    private static StringBuilder buffer = new StringBuilder();

    public static StringBuilder getBuffer() {
        return buffer;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            buffer.append("D: ").append(msg).append("\n");
            Log.e(tag, msg);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

}
