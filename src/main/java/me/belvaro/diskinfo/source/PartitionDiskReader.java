/*
 * Turns mount table entries into MountPoint items, skipping hidden entries. Entries that need root
 * are flagged as root mounts. Only when setCheckSwap(true) was called are their sizes refreshed
 * from a df run as root.
 */
package me.belvaro.diskinfo.source;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.item.MountEntry;
import me.belvaro.diskinfo.item.MountPoint;
import me.belvaro.diskinfo.mounts.MountTable;

public class PartitionDiskReader extends BaseReader {
    /**
     * False by default, so no root df runs unless the caller enables it.
     */
    private boolean checkSwap = false;

    public List<MountPoint> listPartitions(MountTable mountTable) {
        ArrayList<MountPoint> partitions = new ArrayList<>();
        for (MountEntry entry : mountTable.getMounts()) {
            MountPoint mountPoint = convertRaw(entry);
            if (mountPoint != null) {
                partitions.add(mountPoint);
            }
        }
        return partitions;
    }

    /**
     * Returns null for hidden entries, which listPartitions leaves out.
     */
    private MountPoint convertRaw(MountEntry rawElement) {
        MountPoint partition = null;
        if (!rawElement.hidden) {
            partition = new MountPoint(rawElement.source, rawElement.mountPoint, rawElement.fileSystem, rawElement.options, rawElement.rootOnly);
            if (rawElement.rootOnly) {
                refreshSizes(partition);
            }
        }
        return partition;
    }
    
    private void refreshSizes(MountPoint partition) {
        partition.setRootMount(true);
        if (checkSwap) {
            ArrayList<MountPoint> partitions = new DfReader(partition.getMountPath(), true).readDf();
            // Sizes are taken only when df returns exactly one row. Otherwise, including a null
            // result from a failed run, the sizes stay as they are.
            if (partitions != null && partitions.size() == 1) {
                partition.setSizes(partitions.get(0).getUsage().getTotal(),
                        partitions.get(0).getUsage().getUsed());
            }
        }
    }

    public void setCheckSwap(boolean checkSwap) {
        this.checkSwap = checkSwap;
    }
}
