package me.belvaro.diskinfo.source;

import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.item.Partition;

/**
 * Responsible for merging values retrieved from
 * blkid utility with existing partition items.
 */
public class BlkidMerger {

    /**
     * Keys must match getDevicePath exactly.
     */
    public static void applyBlkidValues(Map<String, String> values, List<Partition> partitions) {
        for (Partition partition : partitions) {
            String currentKey = partition.getDevicePath();

            // Partitions without an entry keep their blkidType. A stored null value sets blkidType
            // to null.
            if (values.containsKey(currentKey)) {
                partition.blkidType = values.get(currentKey);
            }
        }
    }
}
