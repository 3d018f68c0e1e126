package me.belvaro.diskinfo.item;

import me.belvaro.diskinfo.source.VolumeNames;

/**
 * Entry relying on a single mount
 */
public class DetailedEntry extends MountableItem {
    protected boolean mounted;

    /**
     * The name comes from the mount's path. The nickname is looked up only after the mount
     * is added, because it is keyed on getMountPath().
     */
    public DetailedEntry(MountPoint mount) {
        super(mount.getMountPath());
        addMount(mount);
        setNickname(VolumeNames.labelFor(getMountPath()));
    }

    @Override
    public String getDetails() {
        StringBuilder builder = new StringBuilder();
        builder.append(" * ");
        builder.append(getTitle());
        // Mount location and subtitle appear only when mounted is true.
        if (mounted) {
            builder.append(" (");
            builder.append(getMountPath());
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
