/*
 * One mounted filesystem, built either from sizes (path, total, free, block size) or from a mount
 * table entry (source, path, filesystem, access type, root flag). The base name stays empty; the
 * mount path serves as both title and mount path, and the filesystem serves as subtitle.
 */
package me.belvaro.diskinfo.item;

public class MountPoint extends BaseItem {
    private String mountPath;
    private String fileSystem;
    private String accessType;
    private boolean rootMount;
    /**
     * Protected so MountableItem.addMount can read it directly; it stays null for mount-table
     * entries.
     */
    protected Long blockSize;

    private String source;

    public MountPoint(String mountPath, Long totalSize, Long freeSize, Long blockSize) {
        super("");
        initUsage();
        this.mountPath = mountPath;
        usage.setTotal(totalSize);
        usage.setFree(freeSize);
        this.blockSize = blockSize;
    }

    public MountPoint(String source, String mountPath, String fileSystem, String accessType, boolean rootMount) {
        // BaseItem's constructor has already run initUsage and set the "unknown" defaults, which
        // the arguments below then overwrite.
        super("");
        this.source = source;
        this.mountPath = mountPath;
        this.fileSystem = fileSystem;
        this.accessType = accessType;
        this.rootMount = rootMount;
    }

    @Override
    public String getDisplayName(boolean showSize, boolean showMountPoint) {
        return getTitle();
    }

    @Override
    protected void initUsage() {
        super.initUsage();
        this.fileSystem = "unknown";
        this.accessType = "unknown";
        this.rootMount = false;
    }

    public void setBlockSize(Long blockSize) {
        this.blockSize = blockSize;
    }

    /**
     * Sets total and used but leaves free as it was.
     */
    public void setSizes(Long totalSize, Long usedSize) {
        usage.setTotal(totalSize);
        usage.setUsed(usedSize);
    }

    public void setRootMount(boolean rootMount) {
        this.rootMount = rootMount;
    }

    /**
     * Both title and getMountPath() are the mount path. The base name stays empty.
     */
    @Override
    public String getTitle() {
        return mountPath;
    }

    @Override
    public String getSubtitle() {
        return fileSystem;
    }

    @Override
    public String getAccessType() {
        return accessType;
    }

    @Override
    public String getMountPath() {
        return mountPath;
    }

    @Override
    public String getDetails() {
        // For example " * /data [ext4]" followed by a newline, three spaces and the usage text.
        return " * " + getMountPath() + " [" + getSubtitle() + "]\n   " +
                usage.toString();
    }

    public boolean isRootMount() {
        return rootMount;
    }

    public Long getBlockSize() {
        return blockSize;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return super.toString() +
                ", MountPoint{" +
                "mountPath='" + mountPath + '\'' +
                ", fileSystem='" + fileSystem + '\'' +
                ", accessType='" + accessType + '\'' +
                ", isRootMount=" + rootMount +
                '}';
    }
}
