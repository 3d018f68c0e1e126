package me.belvaro.diskinfo;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;

import me.belvaro.diskinfo.dialog.AboutDialog;
import me.belvaro.diskinfo.dialog.StartupDialogHelper;
import me.belvaro.diskinfo.preferences.LegacyPreferenceActivity;
import me.belvaro.diskinfo.preferences.MyPreferenceActivity;
import me.belvaro.diskinfo.prp.R;

/**
 * An activity representing a list of items
 *
 * This activity has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of detailed_items, which when touched,
 * lead to a {@link ItemDetailActivity} representing
 * detail_item details. On tablets, the activity presents the list of detailed_items and
 * detail_item details side-by-side using two vertical panes.
 * <p>
 */
public class ItemListActivity extends Activity implements ItemListFragment.ItemSelectionCallbacks {

  /**
   * The listener only sets prefsChanged. onResume consumes it, so the list refreshes once when the
   * activity comes back, not on every changed key.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
  private SharedPreferences prefs;
  private boolean twoPane;
  private boolean prefsChanged = false;

    /**
     * Sets up the list toolbar
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setActionBar(toolbar);
        }
    }

    /**
     * Show startup dialog
     */
    private void showStartupDialog() {
        StartupDialogHelper dialog = new StartupDialogHelper(this);
        if (dialog.shouldShow()) {
            MaterialDialog d = dialog.createDialog();
            if (d != null) {
                d.show();
            }
        }
    }

    /**
     * Sets up the layout based if the activity has a sub-panel. If it should,
     * a two pane layout is used.
     */
    private void setupLayout() {
        setContentView(R.layout.activity_item_list);

        if (findViewById(R.id.item_detail_container) != null) {
            // If the detail container view is present, the
            // activity is in two-pane mode.
            twoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((ItemListFragment) getFragmentManager()
                    .findFragmentById(R.id.item_list))
                    .setSingleChoice(true);
        }
    }

    /**
     * Shows the about dialog
     */
    private void showAbout() {
        AboutDialog about = new AboutDialog(this);
        about.show();
    }

    private void openProFeatures() {
        startActivity(new Intent(this, ProFeaturesActivity.class));
    }

    /**
     * Callback method from {@link ItemListFragment.ItemSelectionCallbacks}
     * indicating that the item at the given position was selected.
     */
    @Override
    public void onItemSelected(int position) {
        if (twoPane) {
            // In two-pane mode, show the detail view in this activity by
            // replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            // Both branches send "item_position" and "two_pane" (1 here, 0 below), so the detail
            // side can tell how it was opened.
            arguments.putInt("item_position", position);
            arguments.putInt("two_pane", 1);

            DetailsFragment fragment = new DetailsFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commit();

        } else {

            Intent intent = new Intent(this, ItemDetailActivity.class);
            intent.putExtra("item_position", position);
            intent.putExtra("two_pane", 0);

            // ActivityOptions.makeCustomAnimation and startActivity(Intent, Bundle) exist only
            // from API 16. Older devices open the detail screen without the slide animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityOptions options = ActivityOptions.makeCustomAnimation(this,
                        R.anim.slide_in_left, R.anim.slide_out_left);
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    public boolean isTwoPane() {
        return twoPane;
    }

    /**
     * Assumes the layout holds an ItemListFragment under R.id.item_list. Without it, f is null.
     */
    public void refreshList() {
        ItemListFragment f = (ItemListFragment) getFragmentManager().findFragmentById(R.id.item_list);
        f.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupLayout must run first, because the toolbar is looked up in the view that
        // setContentView installs.
        setupLayout();
        setupToolbar();
        showStartupDialog();

        // With readAgain set to false, defaults are written only the first time, so later launches
        // keep the user's choices.
        PreferenceManager.setDefaultValues(this, R.xml.settings_row_display, false);

        // Set listener
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The listener is kept in a field because SharedPreferences holds listeners weakly. A
        // listener referenced only locally could be collected and stop firing.
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        prefsChanged = true;
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.settings) {
      Intent i;
      // From API 11 the settings screen is MyPreferenceActivity; older devices get
      // LegacyPreferenceActivity.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        i = new Intent(this, MyPreferenceActivity.class);
      } else {
        i = new Intent(this, LegacyPreferenceActivity.class);
      }

      startActivity(i);

      // Set listener
      prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
          prefsChanged = true;
        }
      };
      prefs.registerOnSharedPreferenceChangeListener(prefListener);

      return true;
    } else if (item.getItemId() == R.id.about) {
      showAbout();
      return true;
    } else if (item.getItemId() == R.id.pro_features) {
      openProFeatures();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (prefsChanged) {
      // The flag is cleared before refreshing, so a change made during the refresh sets it again
      // for the next resume.
      prefsChanged = false;
      refreshList();
    }
  }
}
