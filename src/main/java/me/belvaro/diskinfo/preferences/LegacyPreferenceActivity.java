/*
 * Settings screen on the older PreferenceActivity API, built from the same three preference XML
 * resources, in the same order, as SettingsFragment.
 */
package me.belvaro.diskinfo.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import me.belvaro.diskinfo.prp.R;

public class LegacyPreferenceActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_row_display);
        addPreferencesFromResource(R.xml.settings_compact_mode);
        addPreferencesFromResource(R.xml.settings_filter);
    }
}
