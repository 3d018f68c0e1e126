package me.belvaro.diskinfo.item;

public class LogicalVolumeItem extends MountableItem {
    private String groupName;
    private String attributes;

    /**
     * Expects at least three fields: name, group and attributes. Shorter arrays throw.
     */
    public LogicalVolumeItem(String[] lvdDetail) {
        super(lvdDetail[0]);
        groupName = lvdDetail[1];
        attributes = lvdDetail[2];
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAttributes() {
        return attributes;
    }

    /**
     * Uses the item name after the group, e.g. group vg0 and name root give /dev/vg0/root.
     */
    public String getDevicePath() {
        return "/dev/" + groupName + "/" + getName();
    }
}
