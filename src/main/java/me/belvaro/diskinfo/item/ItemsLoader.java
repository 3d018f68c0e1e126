/*
 * Builds the flat list of header and content rows the app shows. loadItems first reads
 * preferences, then partitions and their labels, swaps, LVM data, partition names, df output and
 * the mount table. It merges these through MountsParser, and then appends sections in a fixed
 * order: LVM notice, devices with their partitions, UBIFS, logical volumes, tmpfs and memory. All
 * state is static, and init must run before loadItems because the strings map is read without a
 * null check.
 */
package me.belvaro.diskinfo.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.monitor.DiskMonitor;
import me.belvaro.diskinfo.device.BlockMajor;
import me.belvaro.diskinfo.device.DeviceCategory;
import me.belvaro.diskinfo.mounts.MountTable;
import me.belvaro.diskinfo.mounts.SwapTable;
import me.belvaro.diskinfo.prp.R;
import me.belvaro.diskinfo.source.DfReader;
import me.belvaro.diskinfo.source.DiskUtils;
import me.belvaro.diskinfo.source.MountsParser;
import me.belvaro.diskinfo.source.PartitionDiskReader;
import me.belvaro.diskinfo.source.PartitionsReader;
import me.belvaro.diskinfo.util.Logger;

public class ItemsLoader {
    private static boolean showUnmounted;
    /**
     * expertMode gates showLoopDevices, showTmpfs and showNames, which loadPreferences only sets
     * true when it is on.
     */
    private static boolean expertMode;
    private static boolean showLoopDevices;
    private static boolean showTmpfs;
    private static boolean showNames;
    private static boolean memFromMeminfo;
    /**
     * When this is null, loadPreferences leaves every flag at its previous value, which is false
     * on the first load.
     */
    private static Context context;
    /**
     * Localized texts and flags, looked up by keys such as hdrSDCard, hdrInternalStorage, memTotal
     * and proVersion; a missing proVersion key makes loadItems throw when it calls equals on null.
     */
    private static Map<String, String> strings;
    private static boolean noPartitions;

    /**
     * Moves partitions to their devices
     */
    private static ArrayList<BaseItem> buildPartitionItems(ArrayList<Partition> partitions,
                                                           ArrayList<BaseItem> lvmNotice) {
        ArrayList<BaseItem> itemList = new ArrayList<BaseItem>();

        // With no partitions, the LVM notice is dropped as well.
        if (partitions == null || partitions.isEmpty())
            return itemList;

        // The LVM notice goes ahead of every device section.
        if (!lvmNotice.isEmpty()) {
            itemList.addAll(lvmNotice);
        }

        // HashMap iteration order is unspecified, so deviceList keeps the devices in the order
        // they were first seen and drives the output order.
        Map<String, DeviceItem> deviceMap = new HashMap<String, DeviceItem>();
        ArrayList<DeviceItem> deviceList = new ArrayList<DeviceItem>();
        Map<DeviceItem, ArrayList<Partition>> partitionsByDevice =
                new HashMap<DeviceItem, ArrayList<Partition>>();

        // Used below to recognise a device as an SD card from where one of its partitions is
        // mounted.
        String sdCardPath = Environment.getExternalStorageDirectory().toString();

        DeviceItem item;
        ArrayList<Partition> list;
        for (Partition part : partitions) {
            // While showLoopDevices is false, device-mapper partitions are skipped before any
            // device is created for them.
            if (!showLoopDevices && part.getType().equals(BlockMajor.DM)) {
                continue;
            }

            String deviceName = part.getDeviceName();
            if (deviceMap.containsKey(deviceName)) {
                item = deviceMap.get(deviceName);
                list = partitionsByDevice.get(item);
            } else {
                // new item
                String devName;
                // For MTD partitions the attributes are read under the partition's own name
                // instead of the shared device name.
                if (deviceName.equals("MTD")) {
                    devName = part.getName();
                } else {
                    devName = deviceName;
                }
                // Each attribute is read once per device, on the first partition that names it.
                item = new DeviceItem(
                        part.getDeviceName(),
                        devName,
                        DiskUtils.readBlockAttribute(devName, "type"),
                        DiskUtils.readBlockAttribute(devName, "vendor"),
                        DiskUtils.readBlockAttribute(devName, "model"),
                        DiskUtils.readBlockAttribute(devName, "date"),
                        DiskUtils.readBlockAttribute(devName, "csd"),
                        DiskUtils.readBlockAttribute(devName, "cid"),
                        DiskUtils.readBlockAttribute(devName, "fwrev"),
                        DiskUtils.readBlockAttribute(devName, "hwrev"),
                        DiskUtils.readBlockAttribute(devName, "manfid"),
                        DiskUtils.readBlockAttribute(devName, "oemid"),
                        DiskUtils.readBlockAttribute(devName, "name"),
                        DiskUtils.readBlockAttribute(devName, "serial")
                );
                deviceMap.put(deviceName, item);
                deviceList.add(item);
                list = new ArrayList<Partition>();
                partitionsByDevice.put(item, list);

                // The category is decided from this first partition only.
                assignDeviceCategory(part, deviceName, item);
            }

            // add partition
            if (shouldShowPartition(part)) {
                if (list == null) {
                    list = new ArrayList<Partition>();
                }
                list.add(part);
                // The device type and the back link are only set when the device reports a type.
                if (item.getType() != null) {
                    part.setDeviceType(item.getType());
                    part.setDevice(item);
                }
            }

            // Checked for every partition, so a later partition mounted under the external storage
            // path can still turn an UNKNOWN device into an SD card.
            if (item.getCategory() == DeviceCategory.UNKNOWN &&
                    part.getMountPath().toLowerCase().contains(sdCardPath)) {
                item.setCategory(DeviceCategory.SD_CARD);
                item.setName(strings.get("hdrSDCard"));
            }
        }

        // add devices and partitions to list
        for (DeviceItem i : deviceList) {
            String name = i.getTitle();
            // With names shown, the detected device name is appended, e.g. a title of "Internal
            // storage" and a real name of "mmcblk0" give "Internal storage [mmcblk0]";
            // device-mapper items are left alone.
            if (showNames && !i.getCategory().equals(DeviceCategory.DM) &&
                    !i.getRealName().equals(i.getTitle())) {
                name += " [" + i.getRealName() + "]";//detected device name
            }

            list = partitionsByDevice.get(i);
            // A device none of whose partitions passed shouldShowPartition gets no header at all.
            if (list != null && list.size() > 0) {
                itemList.add(new HeaderItem(name));

                for (Partition p : list) {
                    itemList.add(p);
                }
            }
        }

        return itemList;
    }

    private static ArrayList<BaseItem> buildTmpfsItems(List<MountPoint> tmpfsEntries) {
        ArrayList<BaseItem> itemList = new ArrayList<BaseItem>();

        // The tmpfs section appears only when the preference is on and there is at least one
        // entry.
        if (showTmpfs && !tmpfsEntries.isEmpty()) {
            // add header
            itemList.add(new HeaderItem(strings.get("hdrTmpfs")));
            itemList.addAll(tmpfsEntries);
        }

        return itemList;
    }

    private static ArrayList<BaseItem> buildLvItems(Map<String, LogicalVolumeItem> lvitems) {
        ArrayList<BaseItem> itemList = new ArrayList<BaseItem>();
        if (lvitems == null) {
            return itemList;
        }

        // A header is added whenever the group name differs from the previous volume's, so volumes
        // are grouped only as far as the map's iteration order keeps them together.
        String lvgn = "";
        for (LogicalVolumeItem lv : lvitems.values()) {
            // Outside expert mode, volumes that are not loaded are hidden.
            if (!expertMode && !lv.isLoaded())
                continue;//skip if not loaded

            String lvgroupName = lv.getGroupName();
            if (!lvgroupName.equals(lvgn)) {
                // new volume group
                lvgn = lvgroupName;
                itemList.add(new HeaderItem(strings.get("hdrLVs") + " (" + lvgroupName + ")"));
            }
            itemList.add(lv);
        }

        return itemList;
    }

    private static ArrayList<BaseItem> buildMemoryItems(SwapTable swaps) {
        ArrayList<BaseItem> itemList = new ArrayList<BaseItem>();
        List<RamItem> items = DiskUtils.readMemoryInfo(memFromMeminfo, strings.get("memTotal"),
                strings.get("memFree"), swaps);
        // The memory header is only added when at least one memory row was read.
        if (items != null && items.size() > 0) {
            itemList.add(new HeaderItem(strings.get("hdrMemory")));
            for (RamItem item : items) {
                itemList.add(item);
            }
        }

        return itemList;
    }

    /**
     * Must run before loadItems; it supplies the strings every builder reads and the context
     * loadPreferences needs.
     */
    public static void init(Map<String, String> stringMap, Context context) {
        strings = stringMap;
        ItemsLoader.context = context;
    }

    /**
     * Tests run in order: a device type of "SD", then device-mapper, then a mount path containing
     * "usbdisk", then a three-letter device name starting with "sd" such as "sda"; anything else
     * counts as internal storage.
     */
    private static void assignDeviceCategory(Partition part, String deviceName, DeviceItem item) {
        String name;
        if (item.getType() != null && item.getType().equals("SD")) {
            item.setCategory(DeviceCategory.SD_CARD);
            name = strings.get("hdrSDCard");
        } else if (part.getType().equals(BlockMajor.DM)) {
            item.setCategory(DeviceCategory.DM);
            // Device-mapper items keep the raw device name as their title and skip the shared
            // setName below.
            item.setName(deviceName);
            return;
        } else if (part.getMountPath().toLowerCase().contains("usbdisk")) {
            item.setCategory(DeviceCategory.USB);
            name = strings.get("hdrUSBDrive");
        } else if (part.getDeviceName().length() == 3 &&
                part.getDeviceName().startsWith("sd")) {
            item.setCategory(DeviceCategory.EXTERNAL);
            name = strings.get("hdrExternalStorage");
        } else {
            name = strings.get("hdrInternalStorage");
            // For example, a device of type "MMC" is titled with the internal storage text
            // followed by " (MMC)".
            if (item.getType() != null) {
                name += " (" + item.getType() + ")";
            } else if (!showNames) {
                name += " (" + item.getName() + ")";
            }
        }
        item.setName(name);
    }

    public static boolean hasNoPartitions() {
        return noPartitions;
    }

    private static boolean shouldShowPartition(Partition part) {
        // In expert mode a partition shows when unmounted ones are allowed, when it has mounts, or
        // when it is an LVM member; isLoaded is not consulted there.
        if (expertMode) {// expert mode
            if (showUnmounted) {
                return true;
            }
            if (part.hasMounts()) {
                return true;
            }
            if (part.isLvm()) {// show LVMs
                return true;
            }
        } else if (part.isLoaded()) { // loaded
            return true;
        }
        return false;
    }

    private static void loadPreferences() {
        try {
            if (context != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                Resources res = context.getResources();
                showUnmounted = prefs.getBoolean(res.getString(R.string.show_unmounted_partitions), false);
                expertMode = prefs.getBoolean(res.getString(R.string.expert_mode), false);
                // Loop devices, tmpfs and names are only ever switched on together with expert
                // mode.
                showLoopDevices = expertMode && prefs.getBoolean("show_loop_partitions", false);
                showTmpfs = expertMode && prefs.getBoolean(res.getString(R.string.show_tmpfs), false);
                showNames = expertMode && prefs.getBoolean(res.getString(R.string.show_name), false);
                memFromMeminfo = prefs.getBoolean(res.getString(R.string.mem_from_meminfo), false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<BaseItem> loadItems() {
        // Runs first because PartitionsReader below is built from showLoopDevices.
        loadPreferences();

        // Only used to log the time taken by each step.
        DiskMonitor tm = DiskMonitor.getInstance();

        Map<String, String> blockLabels = DiskUtils.readBlockLabels();
        Logger.log("ItemsLoader", "[LI] byName " + tm.getTiming());

        // lists partitions and their parents
        ArrayList<Partition> partitionList = new PartitionsReader(showLoopDevices).readPartitions();
        Logger.log("ItemsLoader", "[LI] partition " + tm.getTiming());

        // add labels to partitions
        Partition part;
        Map<String, Partition> partitionMap = new HashMap<String, Partition>();
        // With no partition list, partitionMap stays empty and buildPartitionItems returns an
        // empty list, dropping the LVM notice too.
        if (partitionList != null) {
            noPartitions = false;
            for (int i = 0; i < partitionList.size(); i++) {
                part = partitionList.get(i);

                // A label from the by-name map wins; otherwise it is read through
                // DiskUtils.readPartName from the device and partition names.
                part.setByNameLabel(blockLabels.containsKey(part.getName()) ?
                        blockLabels.get(part.getName()) : DiskUtils.readPartName(part.getDeviceName(),
                        part.getName()));

                // Keyed by partition name, so a duplicate name keeps only the last partition.
                partitionMap.put(part.getName(), part);
            }
        } else {
            // stays true until a later load reads the partitions
            noPartitions = true;
        }
        Logger.log("ItemsLoader", "[LI] partitionMap " + tm.getTiming());


        // Swaps
        SwapTable swaps = DiskUtils.markPartitions(partitionMap);
        Logger.log("ItemsLoader", "[LI] swaps " + tm.getTiming());


        // LVM
        Map<String, LogicalVolumeItem> lvObjects = null;
        ArrayList<BaseItem> lvmNotice = new ArrayList<BaseItem>();
        // With LVM present, only a proVersion of "true" reads physical and logical volumes;
        // otherwise a header and a message are shown, and lvObjects stays null so no volume rows
        // appear.
        if (DiskUtils.hasLvm()) {
            if (strings.get("proVersion").equals("true")) {
                DiskUtils.readPhysicalVolumes(partitionMap);

                // lists logic volumes and volume groups
                lvObjects = DiskUtils.readLogicalVolumes();
            } else {
                lvmNotice.add(new HeaderItem(strings.get("hdrLVM")));
                lvmNotice.add(new BasicEntry(strings.get("lvmMessage")));
            }
        }
        Logger.log("ItemsLoader", "[LI] lvs " + tm.getTiming());


        // Load MTD partition names
        DiskUtils.readPartitionNames(partitionMap, false);
        DiskUtils.readPartitionNames(partitionMap, true);
        Logger.log("ItemsLoader", "[LI] mtd " + tm.getTiming());


        ArrayList<MountPoint> df = new DfReader().readDf();
        PartitionDiskReader pdr = new PartitionDiskReader();
        // Swap checking follows the same proVersion flag as LVM reading.
        pdr.setCheckSwap(strings.get("proVersion").equals("true"));
        MountTable mi = MountTable.create();
        Logger.log("ItemsLoader", "[LI] mi " + tm.getTiming());
        List<MountPoint> tdf = pdr.listPartitions(mi);
        Logger.log("ItemsLoader", "[LI] mounts " + tm.getTiming());


        // combine dfList, mountList and partitionList
        MountsParser combiner = new MountsParser(
                tdf, df, partitionMap,
                lvObjects, null
        );
        Logger.log("ItemsLoader", "[LI] comb0 " + tm.getTiming());
        // The mount table is attached before process() so the merge can use it.
        combiner.setMountTableSource(mi);

        combiner.process();
        Logger.log("ItemsLoader", "[LI] comb " + tm.getTiming());

        // Runs after the merge, since it reads each partition's subtitle.
        FuseBlockHelper.updateFuseBlocks(partitionList);

        DiskUtils.applyToPartitions(partitionList, expertMode);
        DiskUtils.applyToVolumes(lvObjects, expertMode);
        Logger.log("ItemsLoader", "[LI] nn " + tm.getTiming());

        // filter
        ArrayList<BaseItem> items = buildPartitionItems(partitionList, lvmNotice);
        Logger.log("ItemsLoader", "[LI] filter1 " + tm.getTiming());
        items.addAll(buildUbifsItems(combiner.getUbiVolumes()));
        Logger.log("ItemsLoader", "[LI] filter2 " + tm.getTiming());
        items.addAll(buildLvItems(lvObjects));
        Logger.log("ItemsLoader", "[LI] filter3 " + tm.getTiming());
        items.addAll(buildTmpfsItems(combiner.getTmpfsEntries()));
        Logger.log("ItemsLoader", "[LI] filter4 " + tm.getTiming());
        items.addAll(buildMemoryItems(swaps));
        Logger.log("ItemsLoader", "[LI] filter5 " + tm.getTiming());

        // Dumps every row only when logging is enabled.
        if (Logger.isEnabled()) {
            for (BaseItem item : items) {
                Logger.log("ItemsLoader", "il: " + item);
            }
        }

        return items;
    }

    private static List<BaseItem> buildUbifsItems(List<DetailedEntry> ubiVolumes) {
        List<BaseItem> items = new ArrayList<BaseItem>();

        if (!ubiVolumes.isEmpty()) {
            // add header
            items.add(new HeaderItem("UBIFS"));
            items.addAll(ubiVolumes);
        }

        return items;
    }
}
