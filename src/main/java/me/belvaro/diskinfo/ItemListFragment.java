/*
 * Shows the disk and memory items as a list and loads them off the main thread. refresh() and
 * onActivityCreated build a header map, then start ItemLoadTask, whose background load goes
 * through ItemsLoader and whose result comes back on the main thread to onItemsLoaded. That method
 * copies the result into the list shared through App, updates the adapter and share intent, and
 * selects a row in two-pane mode. The static loading flag keeps loads from overlapping, and the
 * retained fragment detaches and reattaches its running task across activity recreation.
 */
package me.belvaro.diskinfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.item.BaseItem;
import me.belvaro.diskinfo.item.BasicEntry;
import me.belvaro.diskinfo.item.ItemsLoader;
import me.belvaro.diskinfo.item.RamItem;
import me.belvaro.diskinfo.monitor.DiskMonitor;
import me.belvaro.diskinfo.prp.R;
import me.belvaro.diskinfo.source.DiskUtils;
import me.belvaro.diskinfo.util.Logger;

/**
 * A list fragment representing a list of detailed_items. This fragment
 * also supports tablet devices by allowing list items to be given an
 * 'activated' state upon selection. This helps indicate which item is
 * currently being viewed in a{@link ItemDetailActivity}.
 * <p/>
 * Activities containing this fragment MUST implement the {@link ItemSelectionCallbacks}
 * interface.
 */
public class ItemListFragment extends ListFragment {

  /**
   * The serialization (saved instance state) Bundle key representing the
   * activated item position. Only used on tablets.
   */
  private static final String STATE_ACTIVATED_POSITION = "activated_position";
  /**
   * A dummy implementation of the {@link ItemSelectionCallbacks} interface
   * that does nothing. Used only when this fragment is not attached to an
   * activity.
   */
  private static ItemSelectionCallbacks noOpCallbacks = new ItemSelectionCallbacks() {
    @Override
    public void onItemSelected(int position) {
    }
  };
  /**
   * loading is static and shared by all instances. onPreExecute sets it and onItemsLoaded clears
   * it, or deliverResult when it drops the result; refresh() does nothing while it is set.
   */
  private static boolean loading;
  /**
   * The list position that was clicked last.
   */
  private static int selectedPosition = -1;
  /**
   * selectedPosition, the static field above, outlives this instance. onCreate resets it to -1 on
   * creation.
   */
  private ItemLoadTask loadTask = null;
  /**
   * This is the same list object App hands out, so App and the adapter see every change made here.
   * It stays null until onActivityCreated or the first load sets it.
   */
  private List<BaseItem> items = null;
  /**
   * Display strings and memory figures keyed by name, rebuilt before each load and handed to
   * ItemsLoader.init.
   */
  private Map<String, String> headers;
  /**
   * The fragment's current callback object, which is notified of list item
   * clicks.
   */
  private ItemSelectionCallbacks callbacks = noOpCallbacks;
  /**
   * The current activated item position. Only used on tablets.
   */
  private int activatedPosition = ListView.INVALID_POSITION;

  private DiskMonitor dataSource;
  private MenuItem refreshItem;
  private ImageView refreshButton;
  private ShareActionProvider shareProvider;

  /**
   * performItemClick runs the list's click listener, which ListFragment routes to onListItemClick.
   * That path records selectedPosition and in two-pane mode notifies only when the position
   * changed, so the call below notifies again on a refresh even when the row is unchanged.
   */
  private void selectItem(ListView lv, int position, boolean reload) {
    setActivatedPosition(position);
    View v = lv.getAdapter().getView(position, null, null);
    lv.performItemClick(v, position, position);
    if (reload && items != null) {
      callbacks.onItemSelected(position);
    }
  }

  /**
   * Runs on the main thread with the loaded items. showMessage is the task's permissionDenied
   * flag, and reload is true only for loads started by refresh().
   */
  private void onItemsLoaded(ArrayList<BaseItem> sourceItems, boolean showMessage,
                             boolean reload) {
    try {
      Logger.log("ItemListFragment", "[LI] master " + dataSource.getMaster());

      // The permission dialog can appear only on a load not started by refresh(), and only on
      // Android O or later.
      if (!reload) {
        if (showMessage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          new MaterialDialog.Builder(getActivity())
                  .title(R.string.oreo_permission_denied_title)
                  .content(R.string.oreo_permission_denied_error)
                  .positiveText(R.string.ok)
                  .show();
        }

      }

      if (items == null) {
        items = App.getItems();
      }

      // The list is cleared and refilled in place rather than replaced, so an adapter already
      // wrapping it keeps showing it.
      items.clear();
      items.addAll(sourceItems);
      updateShareIntent();

      // The first load creates the adapter; later loads reuse it, point it at the application
      // context and tell it the data changed.
      if (getListView().getAdapter() == null) {
        setListAdapter(new ItemListAdapter(getActivity(), items));
      } else {
        ItemListAdapter adapter = (ItemListAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setContext(getActivity().getApplicationContext());
          adapter.notifyDataSetChanged();
        }
      }

      // A row is selected here only in two-pane mode, which fills the detail pane without a tap.
      if (((ItemListActivity) getActivity()).isTwoPane()) {
        ListView lv = getListView();
        if (lv != null) {
          // Keeps the last clicked row if it still exists; otherwise row 1, or row 3 when row 1 is
          // a BasicEntry and more than three rows exist. For example, with selectedPosition -1,
          // five rows and a BasicEntry at row 1, row 3 is chosen; with only three rows it stays 1.
          int itemToSelect = -1;
          if (selectedPosition != -1 && selectedPosition < items.size()) {
            itemToSelect = selectedPosition;
          } else if (lv.getCount() > 1) {
            itemToSelect = 1;
            // If the second row is a basic entry, select the fourth row instead
            if ((lv.getItemAtPosition(1)) instanceof BasicEntry
                    && lv.getCount() > 3) {
              itemToSelect = 3;
            }
          }

          selectItem(lv, itemToSelect, reload);
        }
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
    }
    // Cleared after the catches, so a failed delivery still lets refresh() start another load.
    loading = false;
  }

  /**
   * Rebuilt on every call, so memTotal and memFree reflect memory when a load starts; both are
   * stored as decimal strings.
   */
  private void buildHeaders() {
    headers = new HashMap<>();
    headers.put("hdrInternalStorage", getString(R.string.hdr_internal_storage));
    headers.put("hdrExternalStorage", getString(R.string.hdr_external_storage));
    headers.put("hdrUSBDrive", getString(R.string.hdr_usb_drive));
    headers.put("hdrSDCard", getString(R.string.hdr_sd_card));
    headers.put("hdrMemory", getString(R.string.hdr_memory));
    headers.put("hdrTmpfs", getString(R.string.hdr_tmpfs));
    headers.put("hdrLVs", getString(R.string.hdr_lvs));
    headers.put("hdrLVM", getString(R.string.hdr_lvm));
    headers.put("lvmMessage", getString(R.string.lvm_message));

    RamItem ramItem = DiskUtils.getMemoryInfo(getActivity());
    headers.put("memTotal",
            String.valueOf(ramItem.getUsage().getTotal()));
    headers.put("memFree", String.valueOf(ramItem.getUsage().getFree()));
    headers.put("proVersion",
            getActivity().getPackageName().equals("me.belvaro.diskinfo.prp") ? "true" : "false");
  }

    /**
     * Builds the share intent from the current items each time. It does nothing until
     * setupShareAction has found the provider, and setupShareAction calls it again once it has.
     */
    private void updateShareIntent() {
        ShareHelper helper = new ShareHelper(items);
        if (shareProvider != null) {
            shareProvider.setShareIntent(helper.createIntent());
        }
    }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void startRefreshAnimation() {
    if (refreshItem != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
      refreshButton.startAnimation(rotation);
    }
  }

  /**
   * INVALID_POSITION unchecks the previously activated row; any other position is checked and,
   * from Froyo on, scrolled into view. The value is stored either way so onSaveInstanceState can
   * persist it.
   */
  private void setActivatedPosition(int position) {
    if (position == ListView.INVALID_POSITION) {
      getListView().setItemChecked(activatedPosition, false);
    } else {
      getListView().setItemChecked(position, true);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        getListView().smoothScrollToPosition(position);
      }
    }

    activatedPosition = position;
  }

  private void setupShareAction(Menu menu) {
    shareProvider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
    if (shareProvider != null) {
      updateShareIntent();
      shareProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
        @Override
        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
          return false;
        }
      });
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Activities containing this fragment must implement its callbacks.
    if (!(activity instanceof ItemSelectionCallbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    callbacks = (ItemSelectionCallbacks) activity;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.list, menu);

    // The pro_features entry stays visible only when the package name equals this literal.
    if (!getActivity().getPackageName().equals("me.belvaro.diskinfo")) {
      MenuItem item = menu.findItem(R.id.pro_features);
      if (item != null) {
        item.setVisible(false);
      }
    }

    refreshItem = menu.findItem(R.id.refresh);
    if (refreshItem != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Replaces the menu item with a rotating layout. Its button forwards taps to
      // onOptionsItemSelected, so they reach refresh() the same way the menu entry does.
      refreshItem.setActionView(R.layout.rotating_refresh);
      refreshButton = (ImageView) refreshItem
              .getActionView()
              .findViewById(R.id.refreshButton);
      refreshButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ItemListFragment.this.onOptionsItemSelected(refreshItem);
        }
      });
    }
    setupShareAction(menu);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Restore the previously serialized activated item position.
    if (savedInstanceState != null
            && savedInstanceState
            .containsKey(STATE_ACTIVATED_POSITION)) {
      setActivatedPosition(savedInstanceState
              .getInt(STATE_ACTIVATED_POSITION));
    }
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    super.onListItemClick(listView, view, position, id);

    // In single-pane mode each click is handled; in two-pane mode a click on the row already shown
    // is ignored. A click made before any items exist is recorded but not forwarded.
    if (!((ItemListActivity) getActivity()).isTwoPane() || selectedPosition != position) {
      if (items != null) {
        callbacks.onItemSelected(position);
      }

      selectedPosition = position;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.refresh) {
      refresh();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void refresh() {
    // While any load is running the call is ignored, because loading is static and is set in
    // onPreExecute.
    if (!loading) {
      startRefreshAnimation();

      buildHeaders();
      dataSource = DiskMonitor.getInstance();

      // refreshing is true here, so onItemsLoaded skips the permission dialog and selectItem
      // notifies the host again.
      loadTask = new ItemLoadTask(headers, getActivity().getApplicationContext(), this, true);
      loadTask.execute();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    selectedPosition = -1;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Selectable items should highlight
    ListView lv = getListView();
    if (lv != null) {
      lv.setDrawSelectorOnTop(true);
      lv.setClipToPadding(false);
      lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
      lv.setCacheColorHint(0);
    }

    // May hold items left by an earlier instance, since App keeps the list in a static field.
    items = App.peekItems();
    updateShareIntent();

    buildHeaders();

    // A non-null loadTask means this retained instance outlived its activity, so the running task
    // is reattached. Otherwise a load starts only when there are no items, and existing items just
    // get an adapter.
    if (loadTask == null) {
      if (items == null || items.size() == 0) {
        dataSource = DiskMonitor.getInstance();
        loadTask = new ItemLoadTask(headers, getActivity().getApplicationContext(), this, false);
        loadTask.execute();
      } else if (getListView().getAdapter() == null) {
        setListAdapter(new ItemListAdapter(getActivity(), items));
      }
    } else {
      loadTask.attach(this);
    }

    // Keeps this instance, and with it loadTask, across configuration changes; that is what lets
    // the branch above find a task to reattach.
    setRetainInstance(true);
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
    if (activatedPosition != ListView.INVALID_POSITION) {
      // Serialize and persist the activated item position.
      outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Once the task is detached, deliverResult drops the result and clears loading instead of
    // reaching a fragment with no activity.
    if (loadTask != null) {
      loadTask.detach();
    }

    // Reset the active callbacks interface to the dummy implementation.
    callbacks = noOpCallbacks;
  }

  /**
   * A callback interface that all activities containing this fragment must
   * implement. This mechanism allows activities to be notified of item
   * selections.
   */
  public interface ItemSelectionCallbacks {
    /**
     * Callback for when an item has been selected.
     */
    void onItemSelected(int position);
  }

  private static class ItemLoadTask extends AsyncTask {

    public boolean permissionDenied = false;
    ItemListFragment fragment = null;
    boolean refreshing = false;

    Map<String, String> headers;
    private Context context;

    private ItemLoadTask(Map<String, String> headers, Context context, ItemListFragment fragment,
                         boolean refreshing) {

      this.headers = headers;
      this.context = context;
      this.fragment = fragment;
      this.refreshing = refreshing;
    }

    protected ArrayList<BaseItem> loadItems(Void... params) {
      ItemsLoader.init(headers, context);
      ArrayList<BaseItem> items = ItemsLoader.loadItems();
      // Read after loading and delivered as showMessage, so the dialog shows when ItemsLoader
      // found no partitions.
      this.permissionDenied = ItemsLoader.hasNoPartitions();

      return items;
    }

    /**
     * detach and attach swap the fragment that receives the result, which can happen while the
     * background load is still running.
     */
    void detach() {
      this.fragment = null;
    }

    /**
     * With no fragment attached, the items are discarded, but loading is still cleared so later
     * refreshes work.
     */
    protected void deliverResult(ArrayList<BaseItem> items) {
      if (fragment == null) {
        loading = false;
        return;
      }

      fragment.onItemsLoaded(items, permissionDenied, refreshing);
    }

    void attach(ItemListFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return loadItems();
    }

    @Override
    protected void onPostExecute(Object result) {
      deliverResult((ArrayList<BaseItem>) result);
    }

    /**
     * AsyncTask runs this on the calling thread inside execute(), so loading is already set when
     * execute() returns.
     */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      loading = true;
    }
  }
}
