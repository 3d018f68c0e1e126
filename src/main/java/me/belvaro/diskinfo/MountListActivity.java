package me.belvaro.diskinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import me.belvaro.diskinfo.prp.R;

/**
 * An activity representing a list of mounts. This activity
 * has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of detailed_items, which when touched,
 * lead to a {@link MountDetailActivity} representing
 * detail_item details. On tablets, the activity presents the list of detailed_items and
 * detail_item details side-by-side using two vertical panes.
 * <p>
 */
public class MountListActivity extends Activity
        implements MountListFragment.MountSelectionCallbacks {

  /**
   * Set once in onCreate from the layout. It stays false when the layout has no
   * R.id.mount_detail_container.
   */
  private boolean twoPane;

  /**
   * Callback method from {@link MountListFragment.MountSelectionCallbacks}
   * indicating that the item with the given ID was selected.
   */
  @Override
  public void onMountSelected(String id) {
    // Both modes key the detail by the same "item_id" string. MountDetailActivity copies it into
    // identical fragment arguments, so the fragment sees the same input either way.
    if (twoPane) {
      // In two-pane mode, show the detail_item view in this activity by
      // replacing the detail_item fragment using a
      // fragment transaction.
      Bundle arguments = new Bundle();
      arguments.putString("item_id", id);
      MountDetailFragment fragment = new MountDetailFragment();
      fragment.setArguments(arguments);
      getFragmentManager().beginTransaction()
              .replace(R.id.mount_detail_container, fragment)
              .commit();

    } else {
      // In single-pane mode, simply start the detail_item activity
      // for the selected item ID.
      Intent detailIntent = new Intent(this, MountDetailActivity.class);
      detailIntent.putExtra("item_id", id);
      startActivity(detailIntent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mount_list);

    // The list fragment must already be inflated by setContentView for setSingleChoice to reach
    // its list.
    if (findViewById(R.id.mount_detail_container) != null) {
      // If the detail_item container view is present, the
      // activity is in two-pane mode.
      twoPane = true;

      // In two-pane mode, list items should be given the
      // 'activated' state when touched.
      ((MountListFragment) getFragmentManager()
              .findFragmentById(R.id.mount_list))
              .setSingleChoice(true);
    }
  }
}
