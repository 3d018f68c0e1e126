/*
 * Decides whether the first-start note is due and builds it. The flag lives in the default shared
 * preferences, so shouldShow turns false as soon as createDialog has run.
 */
package me.belvaro.diskinfo.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import me.belvaro.diskinfo.prp.R;

/**
 * The first-start note about what the app shows; shown once, remembered in the app's preferences.
 */
public class StartupDialogHelper {
    private static final String SHOWN_KEY = "startup_dialog_shown";

    private final Activity activity;
    private final SharedPreferences prefs;

    public StartupDialogHelper(Activity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public boolean shouldShow() {
        // A missing key reads as false, so a fresh install shows the note.
        return !prefs.getBoolean(SHOWN_KEY, false);
    }

    /**
     * Builds the note and remembers it as shown.
     */
    public MaterialDialog createDialog() {
        // apply updates the in-memory preferences at once and writes the file later, so a second
        // start in the same process already skips the note.
        prefs.edit().putBoolean(SHOWN_KEY, true).apply();
        return new MaterialDialog.Builder(activity)
                .title(R.string.startup_title)
                .content(R.string.startup_message)
                .positiveText(R.string.ok)
                .build();
    }
}
