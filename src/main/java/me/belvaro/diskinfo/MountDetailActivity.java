package me.belvaro.diskinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import me.belvaro.diskinfo.prp.R;

/**
 * An activity representing a single mount detail_item. This
 * activity is only used on handset devices. On tablet-size devices,
 * mount details are presented side-by-side with a list of mounts
 * in a {@link MountListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing
 * more than a {@link MountDetailFragment}.
 */
public class MountDetailActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mount_detail);

    // Show the Up button in the action bar.
    ActionBar ab = getActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
    }

    // savedInstanceState is non-null when there is fragment state
    // saved from previous configurations of this activity.
    // In this case, the fragment will automatically be re-added
    // to its container so we don't need to manually add it.
    if (savedInstanceState == null) {
      // Create the detail_item fragment and add it to the activity
      // using a fragment transaction.
      Bundle arguments = new Bundle();
      // Copies "item_id" from the launching intent into the fragment arguments unchanged; it is
      // null if the intent had none.
      arguments.putString("item_id",
              getIntent().getStringExtra("item_id"));
      MountDetailFragment fragment = new MountDetailFragment();
      fragment.setArguments(arguments);
      getFragmentManager().beginTransaction()
              .add(R.id.mount_detail_container, fragment)
              .commit();
    }
  }

  /**
   * Only the Up button is handled here. Returning true stops further dispatch; every other item
   * goes to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      // The Up button navigates back to the mount list.
      NavUtils.navigateUpTo(this, new Intent(this, MountListActivity.class));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
