/*
 * A row backed by a list of mount points. addMount takes block size and sizes from the first
 * mounts that supply them and falls back to StatFs on the mount path while the used size is still
 * unknown. Subtitle, access type and mount path are all derived from the list, and setting a
 * non-null nickname marks the item loaded.
 */
package me.belvaro.diskinfo.item;

import android.os.Build;
import android.os.StatFs;

import java.util.ArrayList;

import me.belvaro.diskinfo.format.SizeFormatter;

/**
 * Item backed by zero or more mount points. Subtitle, access type, mount path and sizes are derived
 * from that list.
 */
public class MountableItem extends BaseItem {
    /**
     * Stays null until the first addMount; hasMounts treats null and empty alike.
     */
    protected ArrayList<MountPoint> mounts = null;
    protected Long blockSize;
    protected boolean loaded;
    protected String label = "";
    protected String nickname = "";

    public MountableItem(String name) {
        super(name);
    }

    public void addMount(MountPoint mount) {
        if(mounts == null) {
            mounts = new ArrayList<MountPoint>();
        }
        mounts.add(mount);
        // The first mount that supplies a block size wins.
        if(blockSize == null) {
            blockSize = mount.blockSize;
        }

        // If no total is known yet, total and used both come from this mount; if only used is
        // missing, it is filled in. For example, a first mount of 100 total and no used size gives
        // 100 and none, and a later mount reporting 200 and 50 then sets used to 50 while total
        // stays 100.
        if (getUsage().getTotal() == null) {
            usage.setTotalAndUsed(mount.getUsage().getTotal(), mount.getUsage().getUsed());
        } else if (getUsage().getUsed() == null){
            usage.setUsed(mount.getUsage().getUsed());
        }
        Long usedSize = getUsage().getUsed();

        try {
            // StatFs only runs while the used size is still unknown, and it sets total and free,
            // not used.
            if(usedSize == null) {
                StatFs statfs = new StatFs(mount.getMountPath());
                long totalSize;
                long freeSize;
                long blockSize;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    totalSize = statfs.getTotalBytes();
                    freeSize = statfs.getAvailableBytes();
                    blockSize = statfs.getBlockSizeLong();
                } else {
                    // Counts are cast to long before multiplying, because 1,000,000 blocks of 4096
                    // bytes is 4,096,000,000, beyond the int range.
                    totalSize = (long) statfs.getBlockCount() * statfs.getBlockSize();
                    freeSize = (long) statfs.getAvailableBlocks() * statfs.getBlockSize();
                    blockSize = statfs.getBlockSize();
                }
                usage.setTotal(totalSize);
                usage.setFree(freeSize);
            }
        } catch(Exception e) {

        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        // Any non-null nickname, even an empty one, marks the item loaded, and nothing here clears
        // the flag again.
        if(nickname != null) {
            markLoaded();
        }
    }

    public String getBlockSizeText() {
        // Both a missing block size and the -1 sentinel read as "unknown".
        if(blockSize == null || blockSize == -1) {
            return "unknown";
        }
        return SizeFormatter.getInstance().formatSize(blockSize);
    }
    public ArrayList<MountPoint> getMounts() {
        return mounts;
    }

    public boolean isFirstMountRoot() {
        return hasMounts() && mounts.get(0).isRootMount();
    }

    public String getLabel() {
        if(label == null) {
            return "";
        }
        return label;
    }

    public boolean hasMounts() {
        return mounts != null && mounts.size() > 0;
    }

    public String getNickname() {
        if(nickname == null) {
            return "";
        }
        return nickname;
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected void markLoaded() {
        this.loaded = true;
    }

    @Override
    public String getTitle() {
        // An empty nickname falls back to the name.
        if(nickname != null && nickname.length() > 0) {
            return nickname;
        }
        return getName();
    }

    @Override
    public String getSubtitle() {
        // Mounts at /mnt/secure/asec are skipped, and the first other mount's filesystem is used;
        // if every mount is at that path, the first one's is used.
        if(hasMounts()) {
            for(int i=0; i<mounts.size(); i++) {
                if(mounts.get(i).getMountPath().equals("/mnt/secure/asec")) {
                    continue;
                } else {
                    return mounts.get(i).getSubtitle();
                }
            }
            return mounts.get(0).getSubtitle();

        }
        return "";
    }

    @Override
    public String getAccessType() {
        if(hasMounts()) {
            // Access type comes from the first mount only.
            return mounts.get(0).getAccessType();
        }
        return "";
    }

    @Override
    public String getMountPath() {
        if(hasMounts()) {
            String path;
            StringBuilder builder = new StringBuilder();
            for(MountPoint mp : mounts) {
                path = mp.getMountPath();
                // Duplicates are found by substring search on the text built so far, so a path
                // that appears inside an earlier one is also dropped; for example, "/data" after
                // "/data/media" is skipped.
                if(builder.indexOf(path) == -1) {
                    builder.append(path).append(", ");
                }
            }
            // Removes the trailing ", "; for example, mounts at /system, /system and /data give
            // "/system, /data".
            if(builder.length() > 1) {
                return builder.substring(0, builder.length()-2);
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "MountableItem{" +
                "mounts=" + mounts +
                ", label='" + label + '\'' +
                ", nickname='" + nickname + '\'' +
                "}, " + super.toString();
    }
}
