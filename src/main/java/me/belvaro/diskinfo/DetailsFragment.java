/*
 * Shows the detail page for one disk, partition, mount, RAM or swap item. The item is picked by a
 * list position taken from the fragment arguments and looked up in App.peekItems(). onCreate reads
 * the arguments, and onActivityCreated resolves the item. It then fills the label and value lists
 * through loadRows, sets the static title, updates the action bar, adds a pie-chart header and
 * binds a DetailsAdapter over the lists. When no item is found, the hosting activity is told to
 * refresh or navigate up instead. The lists and title are static, so every instance of this
 * fragment shares them.
 */
package me.belvaro.diskinfo;

import android.app.ActionBar;
import android.app.ListFragment;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.customviews.PieChart;
import me.belvaro.diskinfo.device.BlockMajor;
import me.belvaro.diskinfo.item.BaseItem;
import me.belvaro.diskinfo.item.DeviceItem;
import me.belvaro.diskinfo.item.LogicalVolumeItem;
import me.belvaro.diskinfo.item.MountPoint;
import me.belvaro.diskinfo.item.MountableItem;
import me.belvaro.diskinfo.item.Partition;
import me.belvaro.diskinfo.item.RamItem;
import me.belvaro.diskinfo.item.SwapInfo;
import me.belvaro.diskinfo.prp.R;
import me.belvaro.diskinfo.rows.RowEntry;
import me.belvaro.diskinfo.rows.SwapRowBuilder;
import me.belvaro.diskinfo.util.StringUtils;

public class DetailsFragment extends ListFragment {
    // Arguments
    private int itemPosition = -1;
    /**
     * True only when the argument value is 1; it suppresses action bar changes and picks the
     * fallback used when no item is found.
     */
    private boolean twoPane;

    private BaseItem item = null;
    private static String title;
    /**
     * Parallel lists where index i of labels and values forms one row; the adapter wraps labels
     * itself, so clearing or adding here changes what it shows.
     */
    private static List<String> labels = new ArrayList<String>();
    private static List<String> values = new ArrayList<String>();

    /**
     * Adds to both lists together so they keep equal length, which getView relies on when it reads
     * values by the adapter position.
     */
    private void addRow(String label, String value) {
        labels.add(label);
        values.add(value);
    }
    private void addRows(List<RowEntry> rows) {
        for (RowEntry e : rows) {
            labels.add(e.getLabel());
            values.add(e.getValue());
        }
    }

    /**
     * The base ArrayAdapter puts each labels entry into R.id.label of details_row; getView adds
     * the matching value text.
     */
    class DetailsAdapter extends ArrayAdapter<String> {
        public DetailsAdapter() {
            super(DetailsFragment.this.getActivity(), R.layout.details_row, R.id.label, labels);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View row = super.getView(position, convertView, parent);

            // The holder is made once per inflated row and found again on the tag when the row
            // comes back through convertView, so findViewById runs once per row view.
            ViewHolder holder = (ViewHolder) row.getTag();
            if (holder == null) {
                holder = new ViewHolder(row);
                row.setTag(holder);
            }

            // The position also indexes labels, because the adapter is built over that list.
            holder.valueView.setText(values.get(position));
            return row;
        }

        class ViewHolder {
            TextView valueView = null;
            ViewHolder(View view)  {
                valueView = (TextView) view.findViewById(R.id.value);
            }
        }
    }

    /**
     * Rows are added in a fixed order: encryption, then mount details or total size, then
     * partition and device details or swap rows, then logical volume rows. Both lists are cleared
     * first so rows from an earlier item do not remain.
     */
    private void loadRows() {
        labels.clear();
        values.clear();

        if (item == null) return;
        // A RAM item that is not swap gets no rows, and its page shows only the pie header.
        if (item instanceof RamItem && !(item instanceof SwapInfo)) return;

        Resources res = getActivity().getResources();

        if (item instanceof Partition && ((Partition)item).hasUuid()) {
            addRow(res.getString(R.string.encrypted), res.getString(R.string.yes));
            addRow(res.getString(R.string.encryptedBlockdev), ((Partition)item).getUuid());
        }


        // Stays empty for anything that is not a Partition, which later checks treat as no blkid
        // type.
        String blkidType = "";
        if (item instanceof Partition) {
            blkidType = ((Partition) item).blkidType;
        }

        String fsType = "";
        // Mounted items and mount points get path, filesystem, access and block size rows; other
        // items, except swap, get only a total size row.
        if ((item instanceof MountableItem && ((MountableItem)item).hasMounts()) || item instanceof MountPoint) {
            // filesystems: paths and type
            String paths = item.getMountPath();
            // A comma after the first character picks the plural label, e.g. "/a,/b" gives
            // mount_paths while "/a" gives mount_path.
            addRow(paths.indexOf(',') > 0 ? res.getString(R.string.mount_paths) : res.getString(R.string.mount_path), paths);
            fsType = item.getSubtitle();

            // append also the blkid type for pro
            if (!getActivity().getPackageName().equals("me.belvaro.diskinfo.prp")) {
                // Outside the pro package, only fuseblk gets a pointer to pro. In the pro package,
                // blkidType is appended unless it equals the type.
                if (fsType.equals("fuseblk")) {
                    fsType = fsType + " (" + res.getString(R.string.more_details_in_pro) + ")";
                }
            } else {
                if (blkidType.length() > 0 && !blkidType.equals(fsType)) {
                    // For example, type "fuseblk" with blkidType "ntfs" becomes "fuseblk (ntfs)".
                    fsType = fsType + " (" + blkidType + ")";
                }
            }

            addRow(res.getString(R.string.mount_filesystem), fsType);

            // ro/rw - readonly or readwrite
            String mountType = item.getAccessType();
            // Raw "ro" and "rw" are replaced by localized text; any other access value is shown as
            // it is.
            if (mountType.equals("ro")) {
                mountType = res.getString(R.string.readonly);
            } else if (mountType.equals("rw")) {
                mountType = res.getString(R.string.readwrite);
            }
            addRow(res.getString(R.string.mount_type), mountType);

            if (item instanceof MountableItem) {
                // blksize of the device which contains the filesystem
                addRow(res.getString(R.string.blksize), ((MountableItem)item).getBlockSizeText());
            }
        }
        else if (!(item instanceof SwapInfo)){
            // total size
            if (item.getUsage().getTotal() != null) {
                // Skipped when the total is null; swap is left out here because SwapRowBuilder
                // supplies its own rows.
                addRow(res.getString(R.string.total_long), item.getUsage().getTotalText());
            }
        }

        if (item instanceof Partition) {
            // Swap
            if (((Partition) item).isSwap()) {
                addRow(res.getString(R.string.swap_partition), res.getString(R.string.yes));
            }
            // If no filesystem row was added above, fsType is still empty and blkidType stands in as
            // the filesystem row.
            if (fsType.length() == 0 && blkidType.length()>0) {
                addRow(res.getString(R.string.mount_filesystem), blkidType);
            }

            String name = item.getName();
            String nickname =  ((Partition) item).getNickname();
            String label = ((Partition) item).getLabel();

            // Accessors
            addRow(res.getString(R.string.partition_name_label), name);
            // The nickname row appears only when the nickname is non-empty and differs from the
            // label ignoring case; the label row only when the label is non-empty and differs from
            // the name.
            if (!nickname.equals("") && !nickname.equalsIgnoreCase(label)) {
                addRow(res.getString(R.string.partition_nickname_label), nickname);
            }
            if (label.length()>0 && !label.equals(name)) {
                addRow(res.getString(R.string.partition_label), label);
            }
            addRow(res.getString(R.string.partition_number_label), ((Partition)item).getNumber().toString());
            addRow(res.getString(R.string.partition_type_label), ((Partition)item).getType().toString());

            DeviceItem dev = ((Partition)item).getDevice();
            if (dev != null)  {
                // "unknown" is the marker for a missing device field, and each such field is
                // skipped rather than shown.
                if (!dev.getTitle().equals("unknown")) {
                    String title = dev.getTitle();
                    int brIndex = title.indexOf("(");
                    // brIndex - 1 also drops the space before the bracket, e.g. "Card (a)" gives
                    // "Card"; at least two characters must follow "(" for the cut to happen.
                    if (brIndex != -1 && brIndex < title.length() - 2) {
                        // has people format: X (Y) -> remove Y from X to avoid duplicity
                        title = title.substring(0, brIndex - 1);
                    }

                    String devLine;
                    // The test is on getName, but the text shown in brackets comes from
                    // getRealName.
                    if (!dev.getName().equals("unknown")) {
                        devLine = title + " (" + dev.getRealName() + ")";
                    } else {
                        devLine = title;
                    }

                    addRow(res.getString(R.string.device_label), devLine);
                }

                if (!dev.getType().equals("unknown")) {
                    addRow(res.getString(R.string.device_type_label), dev.getType());
                }

                // Vendor, model and the other hardware rows are added only when running under the
                // pro package name.
                if (!getActivity().getPackageName().equals("me.belvaro.diskinfo.prp")) {
                    // free version will not show device details -> pro version only
                } else {
                    if (!dev.getVendor().equals("unknown")) {
                        addRow(res.getString(R.string.device_vendor_label), dev.getVendor());
                    }
                    if (!dev.getModel().equals("unknown")) {
                        addRow(res.getString(R.string.device_model_label), dev.getModel());
                    }

                    if (!dev.getCsd().equals("unknown")) {
                        addRow(res.getString(R.string.device_csd_label), dev.getCsd());
                    }
                    if (!dev.getCid().equals("unknown")) {
                        addRow(res.getString(R.string.device_cid_label), dev.getCid());
                    }
                    if (!dev.getFwrev().equals("unknown")) {
                        addRow(res.getString(R.string.device_fwrev_label), dev.getFwrev());
                    }
                    if (!dev.getHwrev().equals("unknown")) {
                        addRow(res.getString(R.string.device_hwrev_label), dev.getHwrev());
                    }
                    if (!dev.getManfid().equals("unknown")) {
                        addRow(res.getString(R.string.device_manfid_label), dev.getManfid());
                    }
                    if (!dev.getOemid().equals("unknown")) {
                        addRow(res.getString(R.string.device_oemid_label), dev.getOemid());
                    }
                    if (!dev.getDate().equals("unknown")) {
                        addRow(res.getString(R.string.device_date_label), dev.getDate());
                    }
                    if (!dev.getSerial().equals("unknown")) {
                        addRow(res.getString(R.string.device_serial_label), dev.getSerial());
                    }
                    if (!dev.getDevName().equals("unknown")) {
                        addRow(res.getString(R.string.device_name2_label), dev.getDevName());
                    }
                }
            }

            if (((Partition)item).isLvm()) {
                addRow("Hosts Volume Group:", ((Partition)item).getLvmVg());
            }

        } /* end partitions */
        else if (item instanceof SwapInfo) {
            // Swap rows come in the order SwapRowBuilder returns them.
            addRows(
                  new SwapRowBuilder(res, (SwapInfo)item).getRows()
            );
        } /* end swap */

        // Checked apart from the partition and swap branches, so a logical volume gets these two
        // rows after any rows added above.
        if (item instanceof LogicalVolumeItem) {
            addRow(res.getString(R.string.lvm_vg), ((LogicalVolumeItem)item).getGroupName());
            addRow(res.getString(R.string.lvm_attrs), ((LogicalVolumeItem)item).getAttributes());
        }


    }

    /**
     * Builds the list header. The item name is shown in parentheses only when it differs from the
     * static title, which onActivityCreated sets before this runs.
     */
    private View createPieView() {
        View view = View.inflate(getActivity(), R.layout.details_pie_chart, null);

        TextView detailsHeader = (TextView) view.findViewById(R.id.details_header);
        if (detailsHeader != null) {
            String extraTitle = (item!=null) ? item.getName() : "";

            if (StringUtils.isNotEmpty(extraTitle) && !extraTitle.equals(title)) {
                detailsHeader.setText(new SpannedString(Html.fromHtml("<b>" + title + "</b> (" + extraTitle + ")")));
            } else {
                detailsHeader.setText(new SpannedString(Html.fromHtml("<b>" + title + "</b>")));
            }
        }

        PieChart mPieChart = (PieChart) view.findViewById(R.id.details_pie);
        TableLayout legend = (TableLayout) view.findViewById(R.id.details_pie_legend);

        TextView percentage = (TextView)view.findViewById(R.id.piePercentage);
        TextView percentSign = (TextView)view.findViewById(R.id.piePercentage2);
        // Without a used value there is nothing to chart, so only the header text stays visible.
        if (item == null || item.getUsage().getUsed() == null) {
            // no stats! only name and caption
            mPieChart.setVisibility(View.GONE);
            legend.setVisibility(View.GONE);
            percentage.setVisibility(View.GONE);
            percentSign.setVisibility(View.GONE);

            return view;
        }
        TextView total = (TextView)view.findViewById(R.id.details_total);
        TextView used = (TextView)view.findViewById(R.id.details_used_icon);
        TextView available = (TextView)view.findViewById(R.id.details_used);
        TextView free = (TextView)view.findViewById(R.id.details_free);

        TextView usedB = (TextView)view.findViewById(R.id.details_used_b);
        TextView freeB = (TextView)view.findViewById(R.id.details_free_b);
        TextView totalB = (TextView)view.findViewById(R.id.details_total_b);

        // These byte-count views are null-checked because the layout may lack them, while the
        // total, used and free views are used without checks.
        if (usedB != null) usedB.setText("(" + item.getUsage().getUsedBytesText() + ")");
        if (freeB != null) freeB.setText("(" + item.getUsage().getFreeBytesText() + ")");
        if (totalB != null) totalB.setText("(" + item.getUsage().getTotalBytesText() + ")");

        total.setText(item.getUsage().getTotalText());
        available.setText(item.getUsage().getUsedText());
        free.setText(item.getUsage().getFreeText());

        percentage.setText(item.getUsage().usedPercentText() + "%");

        Resources res = getResources();
        // The free slice is added before the used slice.
        mPieChart.addSlice("Free", item.getUsage().getFree(), res.getColor(R.color.available2), res.getColor(R.color.available));

        // used can be null - no slice in that case
        int colorStart=0, colorEnd=0;
        int iconDrawable = 0;
        // The first matching branch wins: RAM or swap, then DM partitions or mount points, then
        // LVM, then partitions with a uuid, then the default. A DM partition with a uuid therefore
        // gets the DM colors.
        if ((item instanceof RamItem) || (item instanceof SwapInfo)) {
            colorStart = res.getColor(R.color.occupied_mem);
            colorEnd = res.getColor(R.color.occupied_mem_end);
            iconDrawable = R.drawable.used_icon_mem;
        } // DMs have own color coding
        else if ((item instanceof Partition && ((Partition)item).getType() == BlockMajor.DM) || item instanceof MountPoint) {
            colorStart = res.getColor(R.color.occupied_dm);
            colorEnd = res.getColor(R.color.occupied_dm_end);
            iconDrawable = R.drawable.used_icon_dm;
        } // LVM partitions have own color coding
        else if (item instanceof Partition && ((Partition)item).isLvm()) {
            colorStart = res.getColor(R.color.occupied_lv);
            colorEnd = res.getColor(R.color.occupied_lv_end);
            iconDrawable = R.drawable.used_icon_lv;
        } // Dm encrypted partitions have own color coding
        else if (item instanceof Partition && ((Partition)item).hasUuid()) {
            colorStart = res.getColor(R.color.occupied_crypt);
            colorEnd = res.getColor(R.color.occupied_crypt_end);
            iconDrawable = R.drawable.used_icon_crypt;
        }
        // other partitions
        else {
            colorStart = res.getColor(R.color.occupied);
            colorEnd = res.getColor(R.color.occupied_end);
            iconDrawable = R.drawable.used_icon;
        }
        used.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(iconDrawable), null, null, null);

        if (item.getUsage().getUsed() != null) {
            mPieChart.addSlice("Used", item.getUsage().getUsed(), colorStart, colorEnd);
        }

        return view;
    }

    /**
     * Does nothing in two-pane mode. The subtitle is set only when the item name is non-empty and
     * differs from the title, and it is never cleared here.
     */
    private void updateActionBar() {
        if (twoPane) {
            return;
        }

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);

            String extraTitle = (item!=null) ? item.getName() : "";
            if (StringUtils.isNotEmpty(extraTitle) && !extraTitle.equals(title)) {
                actionBar.setSubtitle(extraTitle);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment expects to be created with an
        // arguments bundle.
        if (getArguments().containsKey("item_position")) {
            itemPosition = getArguments().getInt("item_position");
        }

        if (getArguments().containsKey("two_pane")) {
            twoPane = getArguments().getInt("two_pane") == 1;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (itemPosition != -1) {
            List<BaseItem> items = App.peekItems();
            // A null list or an out-of-range position leaves item null, which leads to the
            // fallback below.
            if (items != null && items.size() > itemPosition) {
                item = items.get(itemPosition);
            }
        }

        if (item != null) {
            loadRows();

            // The title must be set before createPieView runs, because the header text reads it.
            title = item.getDisplayName(false, true);
            if (!StringUtils.isNotEmpty(title)) {
                // An empty display name falls back to getMountPath.
                title = item.getMountPath(); // don't fall into (null)
            }

            updateActionBar();
        } else {
            // The method returns before touching the list view, so a missing item never gets a
            // header or an adapter.
            if (twoPane) {
                ((ItemListActivity)getActivity()).refreshList();
            } else {
                ((ItemDetailActivity)getActivity()).navigateUp();
            }

            return;
        }

        ListView list = getListView();
        if (list != null) {
            // The header is added before setListAdapter, which ListView required on older platform
            // versions.
            list.addHeaderView(createPieView());
            list.setBackgroundColor(getResources().getColor(R.color.details_background));
            list.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0xFF555555, 0xFF666666, 0xFF555555}));
            list.setDividerHeight(1);

            // A zero cache color hint stops the list from drawing a solid color over the custom
            // background while it scrolls.
            list.setCacheColorHint(0);
            list.setClipToPadding(false);
            list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
            setListAdapter(new DetailsAdapter());

            // Converts 8dp to pixels, rounding to nearest, e.g. density 1.5 gives 12.5 and then
            // 12.
            float padding = 8 * getResources().getDisplayMetrics().density + 0.5f;
            final int p = (int) padding;
            list.setPadding(p, p, p, p);
            list.setSelector(android.R.color.transparent);
        }
    }
}
