package me.belvaro.diskinfo.item;

import me.belvaro.diskinfo.source.VolumeNames;

/**
 * Entry relying on a single mount
 */
public class DetailedEntry extends MountableItem {
    protected boolean mounted;

    /**
     * The subtitle comes from the mount's extra2. The nickname is looked up only after the mount
     * is added, because it is keyed on getExtra2().
     */
    public DetailedEntry(MountPoint mount) {
        super(mount.getExtra2());
        addMount(mount);
        setNickname(VolumeNames.labelFor(getExtra2()));
    }

    @Override
    public String getDetails() {
        StringBuilder builder = new StringBuilder();
        builder.append(" * ");
        builder.append(getTitle());
        // Mount location and subtitle appear only when mounted is true.
        if (mounted) {
            builder.append(" (");
            builder.append(getExtra2());
            builder.append(")");
            builder.append(" [");
            builder.append(getSubtitle());
            builder.append("]");
        }
        builder.append("\n");
        builder.append("   ");
        // usage must be non-null here. Unlike Partition.getDetails, there is no check.
        builder.append(usage.toString());
        return builder.toString();
    }
}
