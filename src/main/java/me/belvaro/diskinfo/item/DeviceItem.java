/*
 * A block device's attributes, read as strings, together with the category it is grouped under.
 * Most attribute getters turn null into "unknown" and otherwise pass the value through
 * StringUtils.trimChar with a space; type and realName are returned raw. ItemsLoader builds one
 * per device, replaces its name with a header text, and links partitions to it.
 */
package me.belvaro.diskinfo.item;

import me.belvaro.diskinfo.device.DeviceCategory;
import me.belvaro.diskinfo.util.StringUtils;

public class DeviceItem extends BaseItem {
    private DeviceCategory category;
    private String type;
    private String vendor;
    private String model;
    private String date;
    private String realName;
    private String csd;
    private String cid;
    private String fwrev;
    private String hwrev;
    private String manfid;
    private String oemid;
    private String devName;
    private String serial;

    /**
     * name becomes the display text and is later replaced through setName, while realName keeps
     * the device name the attributes were read under.
     */
    public DeviceItem(String name, String realName, String type, String vendor, String model, String date, String csd,
                      String cid, String fwrev, String hwrev, String manfid, String oemid, String devName, String serial) {
        super(name);
        this.realName = realName;
        this.type = type;
        this.vendor = vendor;
        this.model = model;
        this.date = date;
        this.csd = csd;
        this.cid = cid;
        this.fwrev = fwrev;
        this.hwrev = hwrev;
        this.manfid = manfid;
        this.oemid = oemid;
        this.devName = devName;
        this.serial = serial;
        // Every device starts as INTERNAL; ItemsLoader overwrites this for SD, device-mapper, USB
        // and external devices.
        this.category = DeviceCategory.INTERNAL;
    }

    public void setCategory(DeviceCategory category) {
        this.category = category;
    }

    @Override
    public String getTitle() {
        return name;
    }

    public DeviceCategory getCategory() {
        return category;
    }

    /**
     * Unlike the other attribute getters, this returns null as is; callers test for null before
     * using the type.
     */
    public String getType() {
        return type;
    }

    public String getVendor() {
        // Same pattern for each optional attribute: null becomes "unknown", otherwise the value is
        // trimmed of the space character.
        if (vendor == null)
            return "unknown";
        return StringUtils.trimChar(vendor, ' ');
    }

    public String getModel() {
        if (model == null)
            return "unknown";
        return StringUtils.trimChar(model, ' ');
    }

    public String getDate() {
        if (date == null)
            return "unknown";
        return StringUtils.trimChar(date, ' ');
    }

    /**
     * Returned without a fallback, so null stays null here.
     */
    public String getRealName() {
        return realName;
    }

    public String getCsd() {
        if (csd == null)
            return "unknown";
        return StringUtils.trimChar(csd, ' ');
    }

    public String getCid() {
        if (cid == null)
            return "unknown";
        return StringUtils.trimChar(cid, ' ');
    }

    public String getFwrev() {
        if (fwrev == null)
            return "unknown";
        return StringUtils.trimChar(fwrev, ' ');
    }

    public String getHwrev() {
        if (hwrev == null)
            return "unknown";
        return StringUtils.trimChar(hwrev, ' ');
    }

    public String getManfid() {
        if (manfid == null)
            return "unknown";
        return StringUtils.trimChar(manfid, ' ');
    }

    public String getOemid() {
        if (oemid == null)
            return "unknown";
        return StringUtils.trimChar(oemid, ' ');
    }

    public String getDevName() {
        if (devName == null)
            return "unknown";
        return StringUtils.trimChar(devName, ' ');
    }

    public String getSerial() {
        if (serial == null)
            return "unknown";
        return StringUtils.trimChar(serial, ' ');
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a missing attribute appears as null here rather than as
        // "unknown".
        return "Device{" +
                "category=" + category +
                ", type='" + type + '\'' +
                ", vendor='" + vendor + '\'' +
                ", model='" + model + '\'' +
                ", date='" + date + '\'' +
                ", csd='" + csd + '\'' +
                ", cid='" + cid + '\'' +
                ", fwrev='" + fwrev + '\'' +
                ", hwrev='" + hwrev + '\'' +
                ", manfid='" + manfid + '\'' +
                ", oemid='" + oemid + '\'' +
                ", devName='" + devName + '\'' +
                ", serial='" + serial + '\'' +
                ", realName='" + realName + '\'' +
                '}';
    }
}
