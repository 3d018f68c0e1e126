/*
 * Swap item titled "Swap" that, when constructed, reads six kernel VM tunables from /proc/sys/vm
 * by running cat through CommandExecutor, and exposes the swap entries of a SwapTable. Each value
 * starts as UNSET_INT and keeps it if its command or parse fails, since each read has its own try
 * with an empty catch and one failure does not affect the others. Building an instance therefore
 * waits on six command runs in turn.
 */
package me.belvaro.diskinfo.item;

import java.util.Collections;
import java.util.List;

import me.belvaro.diskinfo.mounts.SwapTable;
import me.belvaro.diskinfo.source.CommandExecutor;
import me.belvaro.diskinfo.util.StringUtils;

/**
 * Swap
 */
public class SwapInfo extends RamItem {
    private SwapTable swapSource;

    /**
     * UNSET_INT marks a tunable that could not be read.
     */
    private Integer swappiness;
    private Integer dirtyBackgroundRatio;
    private Integer dirtyRatio;
    private Integer vfsCachePressure;
    private Integer dirtyWritebackCentisecs;
    private Integer dirtyExpireCentisecs;

    public SwapInfo(Long total, Long free, SwapTable table) {
        super("Swap", total, free);
        swapSource = table;
        swappiness = BaseItem.UNSET_INT;
        dirtyBackgroundRatio = BaseItem.UNSET_INT;
        dirtyRatio = BaseItem.UNSET_INT;
        vfsCachePressure = BaseItem.UNSET_INT;
        dirtyWritebackCentisecs = BaseItem.UNSET_INT;
        dirtyExpireCentisecs = BaseItem.UNSET_INT;
        try {
            // cat output ends with a newline, which parseInt would reject, so it is trimmed first;
            // "10\n" becomes 10.
            dirtyBackgroundRatio = Integer.parseInt(StringUtils.trimChar(CommandExecutor.execute("cat /proc/sys/vm/dirty_background_ratio"), '\n'));
        } catch (Exception e) {
        }
        try {
            dirtyRatio = Integer.parseInt(StringUtils.trimChar(CommandExecutor.execute("cat /proc/sys/vm/dirty_ratio"), '\n'));
        } catch (Exception e) {
        }
        try {
            vfsCachePressure = Integer.parseInt(StringUtils.trimChar(CommandExecutor.execute("cat /proc/sys/vm/vfs_cache_pressure"), '\n'));
        } catch (Exception e) {
        }
        try {
            dirtyWritebackCentisecs = Integer.parseInt(StringUtils.trimChar(CommandExecutor.execute("cat /proc/sys/vm/dirty_writeback_centisecs"), '\n'));
        } catch (Exception e) {
        }
        try {
            dirtyExpireCentisecs = Integer.parseInt(StringUtils.trimChar(CommandExecutor.execute("cat /proc/sys/vm/dirty_expire_centisecs"), '\n'));
        } catch (Exception e) {
        }
        try {
            swappiness = Integer.parseInt(StringUtils.trimChar(CommandExecutor.execute("cat /proc/sys/vm/swappiness"), '\n'));
        } catch (Exception e) {
        }
    }

    private boolean hasSwapEntries() {
        // True only with a table, a non-null list and at least one entry.
        return ((swapSource != null && swapSource.getSwaps() != null & swapSource.getSwaps().size()>0));
    }

    public Integer getSwappiness() {
        return swappiness;
    }

    public Integer getDirtyBackgroundRatio() {
        return dirtyBackgroundRatio;
    }

    public Integer getDirtyRatio() {
        return dirtyRatio;
    }

    public Integer getVfsCachePressure() {
        return vfsCachePressure;
    }

    public Integer getDirtyWritebackCentisecs() {
        return dirtyWritebackCentisecs;
    }

    public Integer getDirtyExpireCentisecs() {
        return dirtyExpireCentisecs;
    }

    /**
     * Never returns null: an empty list when there are no entries, otherwise the table's own list.
     */
    public List<SwapEntry> getSwapEntries() {
        if (hasSwapEntries()) {
            return swapSource.getSwaps();
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public String toString() {
        // Lists only the tunables, not the totals passed to the constructor.
        return "Swap{"
                + "swappiness=" + swappiness
                + ", dirty_background_ratio=" + dirtyBackgroundRatio
                + ", dirty_ratio=" + dirtyRatio
                + ", vfs_cache_pressure=" + vfsCachePressure
                + ", dirty_writeback_centisecs=" + dirtyWritebackCentisecs
                + ", dirty_expire_centisecs=" + dirtyExpireCentisecs
                + "}";
    }
}
