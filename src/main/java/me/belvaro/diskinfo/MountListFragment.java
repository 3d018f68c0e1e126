package me.belvaro.diskinfo;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import me.belvaro.diskinfo.content.Presets;

/**
 * A list fragment representing a list of detailed_items. This fragment
 * also supports tablet devices by allowing list items to be given an
 * 'activated' state upon selection. This helps indicate which detail_item is
 * currently being viewed in a {@link MountDetailActivity}.
 * <p>
 * Activities containing this fragment MUST implement the {@link MountSelectionCallbacks}
 * interface.
 */
public class MountListFragment extends ListFragment {

  /**
   * The serialization (saved instance state) Bundle key representing the
   * activated item position. Only used on tablets.
   */
  private static final String STATE_ACTIVATED_POSITION = "activated_position";
  /**
   * A dummy implementation of the {@link MountSelectionCallbacks} interface
   * that does nothing. Used only when this fragment is not attached to an
   * activity.
   */
  private static MountSelectionCallbacks noOpCallbacks = new MountSelectionCallbacks() {
    @Override
    public void onMountSelected(String id) {
    }
  };
  /**
   * The fragment's current callback object, which is notified of list item
   * clicks.
   */
  private MountSelectionCallbacks callbacks = noOpCallbacks;
  /**
   * The current activated item position. Only used on tablets.
   */
  private int activatedPosition = ListView.INVALID_POSITION;

  /**
   * INVALID_POSITION unchecks the row recorded last. Unlike the item list, there is no scrolling
   * here.
   */
  private void setActivatedPosition(int position) {
    if (position == ListView.INVALID_POSITION) {
      getListView().setItemChecked(activatedPosition, false);
    } else {
      getListView().setItemChecked(position, true);
    }

    activatedPosition = position;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Activities containing this fragment must implement its callbacks.
    if (!(activity instanceof MountSelectionCallbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    callbacks = (MountSelectionCallbacks) activity;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Restore the previously serialized activated item position.
    if (savedInstanceState != null
            && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
      setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
    }
  }

  /**
   * position indexes Presets.items directly. That is the same list the adapter wraps in onCreate, so
   * rows and ids stay aligned only while that list is unchanged.
   */
  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    super.onListItemClick(listView, view, position, id);
    callbacks.onMountSelected(Presets.items.get(position).id);
  }

  /**
   * The adapter wraps Presets.items itself. The activated row layout is what shows the checked row
   * in single-choice mode.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Selectable items should highlight
    setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout
            .simple_list_item_activated_1, android.R.id.text1, Presets.items));
  }

  public void setSingleChoice(boolean isSingle) {
    if (isSingle) {
      getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    } else {
      getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // An unset position (-1) is not saved, so after restore no row is checked.
    if (activatedPosition != ListView.INVALID_POSITION) {
      // Serialize and persist the activated item position.
      outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
    }
  }

  @Override
  public void onDetach() {
    // Clicks arriving after detach go to the no-op callbacks instead of the old activity.
    super.onDetach();

    // Reset the active callbacks interface to the dummy implementation.
    callbacks = noOpCallbacks;
  }

  /**
   * A callback interface that all activities containing this fragment must
   * implement. This mechanism allows activities to be notified of item
   * selections.
   */
  public interface MountSelectionCallbacks {
    /**
     * Callback for when an item has been selected.
     */
    void onMountSelected(String id);
  }
}
