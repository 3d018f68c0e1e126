/*
 * Fragment-based settings screen shown inside MyPreferenceActivity. It loads the row display,
 * compact mode and filter preference XML resources in that order, the same as
 * LegacyPreferenceActivity.
 */
package me.belvaro.diskinfo.preferences;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import me.belvaro.diskinfo.prp.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_row_display);
        addPreferencesFromResource(R.xml.settings_compact_mode);
        addPreferencesFromResource(R.xml.settings_filter);
    }
}
