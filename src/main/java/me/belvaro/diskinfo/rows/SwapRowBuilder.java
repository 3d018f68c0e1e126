/*
 * Turns a SwapInfo into display rows: one per swap area, labelled by whether it is a partition or
 * a file, followed by kernel tuning values such as swappiness and the dirty-page ratios. Labels
 * come from string resources, and RowList drops values that are unset or empty.
 */
package me.belvaro.diskinfo.rows;

import android.content.res.Resources;

import java.util.List;

import me.belvaro.diskinfo.format.DiskUsage;
import me.belvaro.diskinfo.item.SwapEntry;
import me.belvaro.diskinfo.item.SwapInfo;
import me.belvaro.diskinfo.prp.R;

public class SwapRowBuilder extends RowList {
    private final SwapInfo stats;
    private final Resources resources;

    public SwapRowBuilder(Resources r, SwapInfo stats) {
        this.resources = r;
        this.stats = stats;
    }

    private String swapTypeLabel(SwapEntry swap) {
        // Any type other than "partition" is shown as a swap file.
        if (swap.getType().equals("partition")) {
            return resources.getString(R.string.swap_partition);
        } else {
            return resources.getString(R.string.swap_file);
        }
    }

    private String swapLabel(SwapEntry swap) {
        String label = swap.getName();
        // The size is added only when several areas exist; 524288 KB becomes 536870912 bytes and
        // reads "512 MB".
        if (stats.getSwapEntries().size() > 1) {
            label += " (" + new DiskUsage(swap.getSizeKb() * 1024L).getTotalText() + ")";
        }
        return label;
    }

    private void addSysctlRows() {
        addRow(resources.getString(R.string.swappiness), stats.getSwappiness());
        addRow(resources.getString(R.string.dirty_background_ratio), stats.getDirtyBackgroundRatio());
        addRow(resources.getString(R.string.dirty_ratio), stats.getDirtyRatio());
        addRow(resources.getString(R.string.dirty_writeback_centisecs), stats.getDirtyWritebackCentisecs());
        addRow(resources.getString(R.string.dirty_expire_centisecs), stats.getDirtyExpireCentisecs());
        addRow(resources.getString(R.string.vfs_cache_pressure), stats.getVfsCachePressure());
    }

    private void addSwapRows() {
        for (SwapEntry item : stats.getSwapEntries()) {
            addRow(swapTypeLabel(item), swapLabel(item));
        }
    }

    /**
     * Rows are appended to the inherited list, so each call adds the full set again.
     */
    public List<RowEntry> getRows() {
        addSwapRows();
        addSysctlRows();
        return rows;
    }
}
