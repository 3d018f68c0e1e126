/*
 * Sets a layout holding a toolbar and a content frame, and turns the toolbar into the action bar
 * with an up arrow and the settings title. It then places the preference fragment in the frame.
 */
package me.belvaro.diskinfo.preferences;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import me.belvaro.diskinfo.prp.R;

// Settings screen with a toolbar, hosting SettingsFragment
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyPreferenceActivity extends Activity {

    private void setupToolbar() {
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        // A layout without the toolbar id skips this setup instead of failing.
        if (t!=null) {
            setActionBar(t);
            // Get the ActionBar here to configure the way it behaves.
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setTitle(R.string.settings);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_with_actionbar);
        setupToolbar();
        // Using replace keeps a single fragment in the frame.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment())
                .commit();
    }
}
