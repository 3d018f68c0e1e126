/*
 * Looks for any partition whose subtitle contains "fuseblk", and only then overlays blkid values
 * onto the whole partition list. This avoids reading the blkid map when no such partition exists.
 */
package me.belvaro.diskinfo.item;

import java.util.List;

import me.belvaro.diskinfo.source.BlkidMerger;
import me.belvaro.diskinfo.source.Blkids;

public class FuseBlockHelper {

    static void updateFuseBlocks(List<Partition> partitions) {
        if (hasFuseBlock(partitions)) {
            BlkidMerger.applyBlkidValues(Blkids.getBlkidMap(), partitions);
        }
    }

    public static boolean hasFuseBlock(List<Partition> partitions) {
        // A null list counts as having no fuseblk partition.
        if (partitions != null) {
            for (Partition partition : partitions) {
                if (partition.getSubtitle().contains("fuseblk")) {//possible ntfs
                    return true;
                }
            }
        }
        return false;
    }

}
