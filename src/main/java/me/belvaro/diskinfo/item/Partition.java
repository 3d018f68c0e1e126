/*
 * Models a block-device partition as a mountable item with its device name, major type, number,
 * LVM volume group, swap flag, UUID and owning DeviceItem. Display text is built from nickname,
 * label and a by-name label, falling back to the item's name; getDetails adds the mount path or a
 * not-mounted note, plus usage. The constructor calls initUsage first, so its arguments overwrite
 * the defaults that initUsage sets.
 */
package me.belvaro.diskinfo.item;

import me.belvaro.diskinfo.device.BlockMajor;
import me.belvaro.diskinfo.prp.R;
import me.belvaro.diskinfo.util.StringResources;
import me.belvaro.diskinfo.util.StringUtils;

public class Partition extends MountableItem {
	private String deviceName;
	private BlockMajor type;
	private Boolean swap;
	private String deviceType;
	public String blkidType;
	private String lvmVg;
	private DeviceItem device;
	private Integer number;
	private String byNameLabel;
	private boolean uuidSet;
	private String uuid;
	private Integer index;

	public Partition(String label, String subtitle, Long size,
			String deviceName, BlockMajor type, Integer number, Integer  index) {
		super(subtitle);
		// Must come before the assignments below: it resets number, deviceName and type, and would
		// otherwise wipe the constructor's values.
		initUsage();
		setLabel(label);
		this.number = number;
		this.deviceName = deviceName;
		this.type = type;
		deviceType =  "unknown";
		usage.setTotal(size);
		byNameLabel = "";
		swap = false;
		device = null;
		this.index=index;
	}

	@Override
	public String getDisplayName(boolean detail, boolean displayOption) {
		String res ;
		// With displayOption, nickname "Data" and label "userdata" give "Data (userdata)"; without
		// it, the nickname wins and the label is used only if the nickname is empty.
		if (displayOption) {
			res = getNickname();
			if (res.length() != 0) {
				if (getLabel().length() > 0 && !getLabel().equalsIgnoreCase(getNickname()))
					res += " (" + getLabel() + ")";
			} else
				res = getLabel();
		}
		else {
			res = getNickname();
			if (res.length() == 0)
				res = getLabel();
		}
		// Falls back to name only when the text built above is empty and name is not.
		if (res.length() != 0 || StringUtils.isNotEmpty(name)==false)
			return res;
		return name;
	}

	
	@Override
	protected void initUsage() {
		super.initUsage();
		number = UNSET_INT;
		deviceName =  "unknown";
		type = BlockMajor.UNKNOWN;
		deviceType = "unknown";
		lvmVg = "";
		super.loaded = false;
		device = null;
		uuidSet = false;
		blkidType="";
	}

	public void setSwap(Boolean bool) {
		swap = bool;
	}

	public void setDevice(DeviceItem item) {
		device = item;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setLvmVg(String vgname) {
		lvmVg = vgname;
	}
	public void setByNameLabel(String label) {
		byNameLabel = label;
	}
	public void setUuid(String uuid) {
		// The flag is kept apart from the value, so a null uuid set on purpose still counts as
		// set.
		uuidSet = true;
		this.uuid = uuid;
	}


	@Override
	public String getDetails() {
		StringBuilder builder = new StringBuilder();
		builder.append(" * ");
		builder.append(getDisplayName(true, true));
		builder.append(" [");
		builder.append(name);
		builder.append("]");
		// Mount path and subtitle are shown only when mounted; otherwise the localized not-mounted
		// text, with the given default.
		if (hasMounts()) {
			builder.append(" (");
			builder.append(getMountPath());
			builder.append(")");
			builder.append(" [");
			builder.append(getSubtitle());
			builder.append("]");
		} else {
			builder.append(" ");
			builder.append(StringResources.getString(R.string.not_mounted_long, "Not mounted"));
		}
		if (usage != null) {
			builder.append("\n");
			builder.append("   ");
			builder.append(usage.toString());
		}
		return builder.toString();
	}

	
	public String getDeviceName() {
		return deviceName;
	}

	
	public BlockMajor getType() {
		return type;
	}

	
	public Integer getNumber() {
		return number;
	}

	@Override
	public String getLabel() {
		String text = label;
		
		// Label "system" with by-name label "app" gives "system (app)", while "SYSTEM" adds
		// nothing because the match ignores case; an empty label uses the by-name label, and null
		// becomes "".
		if (StringUtils.isNotEmpty(label)) {
			if (StringUtils.isNotEmpty(byNameLabel)
					&& !label.equalsIgnoreCase(byNameLabel))
				text += " (" + byNameLabel + ")";
		} else {
			text = byNameLabel;
		}
		if (text == null)
			text = "";
		return text;
	}

	
	public String getLvmVg() {
		return lvmVg;
	}

	
	@Override
	public String toString() {
		return super.toString() + " "+ "Partition{" + "deviceName='"
				+ deviceName + '\'' + ", device=" + device + ", type=" + type
				+ ", deviceType='" + deviceType + '\'' + ", number=" + number 
				+ ", lvmVg='" + lvmVg + '\'' + ", byNameLabel='" + byNameLabel
				+ '\'' + ", isSwap=" + swap + '}';
	}

	public DeviceItem getDevice(){
		return device;
	}

	public Boolean isSwap() {
		return swap;
	}

	public boolean isLvm() {
		// Any non-empty volume-group name marks the partition as LVM.
		return lvmVg.length()>0;
	}

    public String key() {
        // Joins index and number, e.g. index 2 and number 5 give "2:5"; a null part prints as
        // "null".
        return index +":"+ number ;
    }

	public boolean hasUuid() {
		return uuidSet;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * The block device's path as blkid names it, e.g. /dev/block/sda1.
	 */
	public String getDevicePath() {
		return "/dev/block/" + name;
	}
}
