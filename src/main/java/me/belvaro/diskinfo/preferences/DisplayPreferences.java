/*
 * Takes a snapshot of the display settings, read once from the default shared preferences when an
 * instance is made through create(). Later preference changes are not seen until a new instance is
 * made. Each flag's key comes from a string resource, and each flag defaults to false.
 */
package me.belvaro.diskinfo.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import me.belvaro.diskinfo.prp.R;

public class DisplayPreferences {
    public boolean showPath;
    public boolean showName;
    public boolean showFs;
    public boolean compactMode;

    private Context context;

    public boolean expertMode;

    private DisplayPreferences(Context context) {
        this.context = context;
        // With a null context nothing is read, and every flag keeps Java's default of false.
        if (context != null) {
            loadPreferences();
        }
    }

    public static DisplayPreferences create(Context context) {
        return new DisplayPreferences(context);
    }

    private void loadPreferences() {
        try {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            Resources r = context.getResources();
            showPath = p.getBoolean(r.getString(R.string.show_path), false);
            showName = p.getBoolean(r.getString(R.string.show_name), false);
            showFs = p.getBoolean(r.getString(R.string.show_fs), false);
            compactMode = p.getBoolean(r.getString(R.string.compact_mode), false);
            expertMode = p.getBoolean(r.getString(R.string.expert_mode), false);
        } catch (Exception e) {
            Log.e("Preferences", e.getMessage());
        }
    }

    public boolean getExpertMode() {
        return expertMode;
    }

    public boolean getShowPath() {
        return showPath;
    }

    public boolean getShowFs() {
        return showFs;
    }

    public boolean getCompactMode() {
        return compactMode;
    }

    public boolean getShowName() {
        return showName;
    }
}
