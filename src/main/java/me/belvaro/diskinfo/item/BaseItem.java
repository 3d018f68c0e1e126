/*
 * Every row shown in the list is a BaseItem holding a name and a DiskUsage, and subclasses
 * override the text getters and initUsage to change what is shown.
 */
package me.belvaro.diskinfo.item;

import me.belvaro.diskinfo.format.DiskUsage;

/**
 * Base of every listed row. Title and details default to the name, while subtitle, access type
 * and mount path default to empty strings.
 */
public class BaseItem {
    /**
     * Sentinel values of -1 for an unset number and an unknown size.
     */
    public static final Integer UNSET_INT = -1;
    public static final Long NO_SIZE = -1l;
    protected String name;
    protected DiskUsage usage;

    public BaseItem(String name) {
        this.name = name;
        // initUsage is overridable and runs inside this constructor, so a subclass override runs
        // before the subclass constructor body; MountPoint relies on this to set its "unknown"
        // defaults.
        initUsage();
    }

    /**
     * Both flags are ignored here; the plain name is returned.
     */
    public String getDisplayName(boolean showSize, boolean showMountPoint) {
        return name;
    }

    protected void initUsage() {
        usage = new DiskUsage();
    }

    public void setTotalSize(long totalSize) {
        usage.setTotal(totalSize);
    }

    public void setName(String name) {
        this.name = name;
    }

    public DiskUsage getUsage() {
        return usage;
    }

    public void setUsedSize(long usedSize) {
        usage.setUsed(usedSize);
    }

    public String getName() {
        return name;
    }

    public void setFreeSize(long freeSize) {
        usage.setFree(freeSize);
    }

    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        return "";
    }

    public String getAccessType() {
        return "";
    }

    public String getMountPath() {
        return "";
    }

    public String getDetails() {
        return name;
    }

    @Override
    public String toString() {
        // usage is never null at this point, because the constructor always creates it through
        // initUsage.
        return "BaseItem{" +
                "name='" + name + '\'' +
                ", totalSize=" + usage.getTotal() +
                ", used=" + usage.getUsed() +
                ", free=" + usage.getFree() +
                '}';
    }
}
