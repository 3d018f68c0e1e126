/*
 * Static helpers that collect disk, memory, swap and LVM details from /proc, /sys, /dev/block and
 * root commands, and attach names and labels to the Partition items in a caller's map. Most
 * readers swallow every exception and return what they gathered so far, or null or an empty
 * result, so a missing file or tool never stops the caller. markPartitions returns the SwapTable
 * that readMemoryInfo can take afterwards. File readers share closeQuietly, and the lvm readers
 * run "su -c /lvm/sbin/lvm" and destroy the process in their finally block.
 */
package me.belvaro.diskinfo.source;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.item.BaseItem;
import me.belvaro.diskinfo.item.LogicalVolumeItem;
import me.belvaro.diskinfo.item.MountPoint;
import me.belvaro.diskinfo.item.MountableItem;
import me.belvaro.diskinfo.item.Partition;
import me.belvaro.diskinfo.item.RamItem;
import me.belvaro.diskinfo.item.SwapEntry;
import me.belvaro.diskinfo.item.SwapInfo;
import me.belvaro.diskinfo.mounts.SwapTable;
import me.belvaro.diskinfo.util.FileUtils;
import me.belvaro.diskinfo.util.SizeUtils;
import me.belvaro.diskinfo.util.StringUtils;

public class DiskUtils {

    /**
     * Reads only the first line of /sys/block/<block>/device/<attribute>. Returns null when the
     * file can't be read or the line contains "o such ".
     */
    public static String readBlockAttribute(String blockName, String attribute) {
        if (blockName == null || blockName.length() < 0) {
            return null;
        }
        String value = null;
        BufferedReader reader = null;
        try {
            String path = String.format("/sys/block/%s/device/%s", blockName, attribute);
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            if (line != null && line.contains("o such ")) {
                line = null;
            }
            value = line;
        } catch (Exception e) {
            // attribute not readable, value stays null
        } finally {
            closeQuietly(reader);
        }
        return value;
    }

    /**
     * With readRam the first two lines must be MemTotal and MemFree, and a RamItem is added only
     * when the MemFree line is found. Without it the caller's sizes are used. Items come in order
     * RAM then swap, and any exception returns the items added so far.
     */
    public static ArrayList<RamItem> readMemoryInfo(boolean readRam, String totalSize, String freeSize, SwapTable swapTable) {
        ArrayList<RamItem> items = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = bufferedReader.readLine();
            Long memTotal = BaseItem.NO_SIZE;
            Long memFree = BaseItem.NO_SIZE;
            Long swapTotal = BaseItem.NO_SIZE;
            if (readRam) {
                if (line != null) {
                    if (line.startsWith("MemTotal")) {
                        String[] split = StringUtils.split(line);
                        // The unit's first letter is uppercased and appended, so "MemTotal:
                        // 2048000 kB" becomes "2048000K" for SizeUtils.parseSize.
                        memTotal = SizeUtils.parseSize(split[1] + split[2].substring(0, 1).toUpperCase());
                    }
                    line = bufferedReader.readLine();
                }
                if (line != null && line.startsWith("MemFree")) {
                    String[] split = StringUtils.split(line);
                    memFree = SizeUtils.parseSize(split[1] + split[2].substring(0, 1).toUpperCase());
                    items.add(new RamItem(memTotal, memFree));
                    line = bufferedReader.readLine();
                }
            } else {
                try {
                    memFree = Long.parseLong(freeSize);
                    // Non-numeric caller sizes leave out the RamItem, but the swap lines are still
                    // read.
                    items.add(new RamItem(Long.parseLong(totalSize), memFree));
                } catch (NumberFormatException e) {
                    // sizes given by the caller are not numbers
                }
                // Skips the MemTotal and MemFree lines, so the swap scan starts from the third
                // line.
                bufferedReader.readLine();
                line = bufferedReader.readLine();
            }
            while (line != null && !line.startsWith("SwapTotal")) {
                line = bufferedReader.readLine();
            }
            boolean noSwap = false;
            if (line != null) {
                String[] split = StringUtils.split(line);
                // A SwapTotal of "0" means no swap and no SwapInfo item. Otherwise SwapFree must
                // be the line right after SwapTotal.
                if (split[1].equals("0")) {
                    noSwap = true;
                } else {
                    swapTotal = SizeUtils.parseSize(split[1] + split[2].substring(0, 1).toUpperCase());
                    line = bufferedReader.readLine();
                }
            }
            if (!(noSwap || line == null)) {
                if (line.startsWith("SwapFree")) {
                    String[] split = StringUtils.split(line);
                    Long swapFree = SizeUtils.parseSize(split[1] + split[2].substring(0, 1).toUpperCase());
                    items.add(new SwapInfo(swapTotal, swapFree, swapTable));
                }
            }
        } catch (Exception e) {
            // return whatever was read so far
        } finally {
            closeQuietly(bufferedReader);
        }
        return items;
    }

    /**
     * The sizes come from ActivityManager. Returns null if any step throws.
     */
    public static RamItem getMemoryInfo(Context context) {
        RamItem ramItem = null;
        BufferedReader bufferedReader = null;
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return new RamItem(memoryInfo.totalMem, memoryInfo.availMem);
            }
            // totalMem is not available before API 16, read it from /proc/meminfo
            bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"));
            Long memTotal = BaseItem.NO_SIZE;
            String line = bufferedReader.readLine();
            // Only the first line is checked, and if it isn't MemTotal the total stays NO_SIZE.
            if (line != null && line.startsWith("MemTotal")) {
                String[] split = StringUtils.split(line);
                memTotal = SizeUtils.parseSize(split[1] + split[2].substring(0, 1).toUpperCase());
            }
            ramItem = new RamItem(memTotal, memoryInfo.availMem);
        } catch (Exception e) {
            // ramItem stays null
        } finally {
            closeQuietly(bufferedReader);
        }
        return ramItem;
    }

    /**
     * Swap entries are matched by the device name without "/dev/block/", for example "mmcblk0p5".
     * Only entries of type "partition" whose name is a key in the map mark that Partition as swap.
     */
    public static SwapTable markPartitions(Map<String, Partition> map) {
        SwapTable swapTable = SwapTable.create();
        for (SwapEntry swapEntry : swapTable.getSwaps()) {
            String device = swapEntry.getDevice().replace("/dev/block/", "");
            if (swapEntry.getType().equals("partition") && map.containsKey(device)) {
                map.get(device).setSwap(true);
            }
        }
        return swapTable;
    }

    protected static void closeQuietly(BufferedReader bufferedReader) {
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Exception e) {
                Log.e("CommandsRunner", "Exception during closeQuietly()", e);
            }
        }
    }

    /**
     * A null list is ignored.
     */
    public static void applyToPartitions(List<Partition> list, boolean expertMode) {
        if (list != null) {
            for (Partition partition : list) {
                appendLabels(partition, expertMode);
            }
        }
    }

    /**
     * Reads /proc/emmc or /proc/mtd and sets the label of each Partition in the map whose block
     * name appears there. Names not in the map are skipped.
     */
    public static void readPartitionNames(Map<String, Partition> map, boolean emmc) {
        BufferedReader bufferedReader = null;
        try {
            String prefix;
            String blockPrefix;
            bufferedReader = new BufferedReader(new FileReader(emmc ? "/proc/emmc" : "/proc/mtd"));
            String line = bufferedReader.readLine();
            boolean headerSkipped = false;
            while (line != null) {
                // The first line starting with "dev:" or "partno:" is taken as the header and
                // skipped. After that, every line is parsed.
                if (headerSkipped || !(line.startsWith("dev:") || line.startsWith("partno:"))) {
                    String[] split = StringUtils.split(line);
                    if (split != null && split.length == 4) {
                        String name = split[0].replace(":", "");
                        if (emmc) {
                            prefix = "emmc_";
                            blockPrefix = "mmcblk0";
                        } else {
                            prefix = "mtd";
                            blockPrefix = "mtdblock";
                        }
                        // Turns table names into block names, for example "mtd3:" becomes "mtd3"
                        // and then "mtdblock3", and "emmc_" becomes "mmcblk0".
                        name = name.replace(prefix, blockPrefix);
                        // The fourth token is the quoted name, so "\"boot\"" becomes boot.
                        String partName = StringUtils.trimChar(split[3], '\"');
                        if (map.containsKey(name)) {
                            map.get(name).setLabel(partName);
                        }
                    }
                } else {
                    headerSkipped = true;
                }
                line = bufferedReader.readLine();
            }
        } catch (Exception e) {
            // partition table not readable
        } finally {
            closeQuietly(bufferedReader);
        }
    }

    /**
     * Adds the label of each mount path to the item's nickname. A null nickname is left unchanged.
     */
    private static void appendLabels(MountableItem mountableItem, boolean expertMode) {
        if (mountableItem.getMounts() != null) {
            for (MountPoint mountPoint : mountableItem.getMounts()) {
                String label = VolumeNames.labelFor(mountPoint.getMountPath());
                if (label != null) {
                    String nickname = mountableItem.getNickname();
                    if (nickname != null) {
                        String separator = ", ";
                        // An empty nickname takes the label with no separator, so "" with "data"
                        // gives "data", and "System" with "data" gives "System, data".
                        if (nickname.length() == 0) {
                            separator = "";
                        }
                        // The case-insensitive check keeps a label from being added twice.
                        if (!nickname.toLowerCase().contains(label.toLowerCase())) {
                            mountableItem.setNickname(nickname + separator + label);
                        }
                    }
                }
            }
        }
    }

    public static boolean hasLvm() {
        return new File("/lvm").exists();
    }

    /**
     * Every line of the uevent file is scanned, so the last non-empty PARTNAME= value is returned,
     * or null if there is none or the file can't be read.
     */
    public static String readPartName(String blockName, String partition) {
        if (partition == null || partition.length() < 0) {
            return null;
        }
        String partName = null;
        BufferedReader bufferedReader = null;
        try {
            String path = String.format("/sys/block/%s/%s/uevent", blockName, partition);
            bufferedReader = new BufferedReader(new FileReader(path));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                } else if (line.startsWith("PARTNAME=")) {
                    // "PARTNAME=" is 9 characters long, so a line with an empty value leaves
                    // partName unchanged.
                    if (line.length() > 9) {
                        partName = line.substring(9);
                    }
                }
            }
        } catch (Exception e) {
            // keep the name found so far
        } finally {
            closeQuietly(bufferedReader);
        }
        return partName;
    }

    /**
     * Parses "lvm pvs" output run as root. For each row whose device is a key in the map, it sets
     * the Partition's free size and volume group. It returns the distinct group names in the order
     * first seen, and an empty list if the tool fails.
     */
    public static ArrayList<String> readPhysicalVolumes(Map<String, Partition> map) {
        ArrayList<String> volumeGroups = new ArrayList<>();
        Process process = null;
        try {
            String name;
            process = Runtime.getRuntime().exec("su -c /lvm/sbin/lvm pvs");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 4096);
            String line = bufferedReader.readLine();
            boolean headerFound = false;
            while (line != null) {
                name = line.trim();
                if (!headerFound && name.startsWith("PV")) {
                    headerFound = true;
                } else if (headerFound && name.startsWith("/")) {
                    String[] split = StringUtils.split(name.replace('\t', ' '));
                    // Only rows with exactly 6 columns are used: device in column 0, group in
                    // column 1, free size in column 5.
                    if (split.length == 6) {
                        name = split[0];
                        // Keeps the part after the last slash, so "/dev/block/mmcblk0p20" becomes
                        // the map key "mmcblk0p20".
                        int slash = name.lastIndexOf("/");
                        if (slash != -1 && slash < name.length()) {
                            name = name.substring(slash + 1);
                        }
                        if (map.containsKey(name)) {
                            Partition partition = map.get(name);
                            partition.setFreeSize(SizeUtils.parseSize(split[5]));
                            partition.setLvmVg(split[1]);
                            if (!volumeGroups.contains(split[1])) {
                                volumeGroups.add(split[1]);
                            }
                        }
                    }
                }
                line = bufferedReader.readLine();
            }
            // The output is read to its end before waitFor, so the process can't block on a full
            // output pipe.
            bufferedReader.close();
            process.waitFor();
        } catch (Exception e) {
            // lvm tools not available
        } finally {
            // also closes the output stream the reader was left on after a failure
            if (process != null) process.destroy();
        }
        return volumeGroups;
    }

    /**
     * Parses "lvm lvs" output run as root into items keyed by device path. A later row with the
     * same path replaces the earlier one, and items without a path are dropped.
     */
    public static Map<String, LogicalVolumeItem> readLogicalVolumes() {
        Map<String, LogicalVolumeItem> volumes = new HashMap<>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su -c /lvm/sbin/lvm lvs");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 4096);
            String line = bufferedReader.readLine();
            boolean headerFound = false;
            while (line != null) {
                String trim = line.trim();
                // Rows before the line starting with "LV" are ignored, and after it every row with
                // more than 3 columns is parsed.
                if (!headerFound && trim.startsWith("LV")) {
                    headerFound = true;
                } else if (headerFound) {
                    String[] split = StringUtils.split(trim.replace('\t', ' '));
                    if (split.length > 3) {
                        LogicalVolumeItem logicalVolumeItem = new LogicalVolumeItem(split);
                        if (logicalVolumeItem.getDevicePath() != null) {
                            volumes.put(logicalVolumeItem.getDevicePath(), logicalVolumeItem);
                        }
                    }
                }
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
            process.waitFor();
        } catch (Exception e) {
            // lvm tools not available
        } finally {
            // also closes the output stream the reader was left on after a failure
            if (process != null) process.destroy();
        }
        return volumes;
    }

    public static void applyToVolumes(Map<String, LogicalVolumeItem> map, boolean expertMode) {
        if (map != null) {
            for (LogicalVolumeItem logicalVolumeItem : map.values()) {
                appendLabels(logicalVolumeItem, expertMode);
            }
        }
    }

    public static HashMap<String, String> readBlockLabels() {
        HashMap<String, String> labels = new HashMap<>();
        File[] listFiles = new File("/dev/block/platform").listFiles();
        try {
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file.getAbsoluteFile().isDirectory()) {
                        File byNameDir = new File(file.getAbsolutePath() + "/by-name");
                        File byLabelDir = new File(file.getAbsolutePath() + "/by-label");
                        // When both directories exist, by-label replaces by-name.
                        if (byLabelDir.exists()) {
                            byNameDir = byLabelDir;
                        }
                        File[] links = byNameDir.listFiles();
                        if (links != null) {
                            for (File link : links) {
                                String canonicalPath = FileUtils.canonicalPath(link, true);
                                if (canonicalPath != null && canonicalPath.length() > 0) {
                                    labels.put(canonicalPath, link.getName());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // return the labels found so far
        }
        return labels;
    }
}
