/*
 * Unit tests of the parsers and joins behind the storage list. They cover mountinfo and swaps
 * lines, the /proc/partitions table, joining mounts and df figures onto partitions, the blkid type
 * shown beside fuseblk, and the device name in a header. Most tests feed literal lines or
 * hand-built objects and check the resulting fields. The last test starts ItemListActivity first,
 * then calls ItemsLoader's private buildPartitionItems by reflection.
 */
package me.belvaro.diskinfo.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.AppTest;
import me.belvaro.diskinfo.ItemFormatter;
import me.belvaro.diskinfo.ItemListActivity;
import me.belvaro.diskinfo.exceptions.ParseException;
import me.belvaro.diskinfo.item.BaseItem;
import me.belvaro.diskinfo.item.ItemsLoader;
import me.belvaro.diskinfo.item.MountEntry;
import me.belvaro.diskinfo.item.MountPoint;
import me.belvaro.diskinfo.item.Partition;
import me.belvaro.diskinfo.item.SwapEntry;
import me.belvaro.diskinfo.mounts.MountTable;
import me.belvaro.diskinfo.preferences.DisplayPreferences;

/**
 * The reading and joining rules the storage list rests on.
 */
public class LoadingRulesTest extends AppTest {

    /**
     * Passes only when the constructor throws ParseException. Any other exception errors the test,
     * and a line that parses fails it with the line as the message.
     */
    private static void assertRefused(String line, boolean swap) {
        try {
            if (swap) new SwapEntry(line); else new MountEntry(line);
            fail(line);
        } catch (ParseException expected) {
        }
    }

    @Test
    public void mountinfoLines() throws ParseException {
        // A mountinfo line holds mount and parent IDs, major:minor, root, mount point and options,
        // then optional fields up to "-", then filesystem type, source and superblock options. The
        // test expects \040 decoded to a space, and options reported as just "ro".
        MountEntry sd = new MountEntry("36 25 179:65 / /mnt/media_rw/my\\040card ro,nosuid shared:12 master:3 - vfat /dev/block/vold/179:65 ro,uid=1023");
        assertEquals("179:65", sd.deviceNumber);
        assertEquals("/mnt/media_rw/my card", sd.mountPoint);
        assertEquals("ro", sd.options);
        assertEquals("vfat", sd.fileSystem);
        assertEquals("/dev/block/vold/179:65", sd.source);
        assertFalse(sd.hidden);

        // /proc is expected to be hidden, /dev/shm visible although it is also a memory
        // filesystem, and the root mount not rootOnly.
        assertTrue(new MountEntry("22 28 0:21 / /proc rw,relatime - proc proc rw").hidden);
        assertFalse(new MountEntry("26 24 0:24 / /dev/shm rw,relatime - tmpfs tmpfs rw").hidden);
        assertFalse(new MountEntry("26 24 0:24 / / rw - ext4 /dev/vda rw").rootOnly);
        // A line without the "-" separator is refused, as is an empty line.
        assertRefused("26 24 0:24 / /dev/shm rw,relatime tmpfs tmpfs rw", false);
        assertRefused("", false);
    }

    @Test
    public void swapLines() throws ParseException {
        // A /proc/swaps line holds device, type, size in KB, used and priority, separated by tabs;
        // the name is the device path's last segment. The column header line is refused.
        SwapEntry zram = new SwapEntry("/dev/block/zram0\tpartition\t524284\t0\t-2");
        assertEquals("/dev/block/zram0", zram.getDevice());
        assertEquals("zram0", zram.getName());
        assertEquals("partition", zram.getType());
        assertEquals(524284, zram.getSizeKb());
        assertRefused("Filename\t\t\t\tType\t\tSize\t\tUsed\t\tPriority", true);
    }

    @Test
    public void partitionsTableKeepsWholeDisksOnlyWithoutPartitions() throws Exception {
        // The expected result keeps mmcblk0p1 and mmcblk0boot0 under device mmcblk0, and keeps
        // sda, which has no partitions. It drops the whole disk mmcblk0, which has partitions, and
        // loop0. key() reads major:minor, and blank lines are skipped.
        List<Partition> partitions = new PartitionsReader(true).parseStream(new StringReader(
                "major minor  #blocks  name\n\n"
                        + " 179  0  7634944 mmcblk0\n 179  1  1024 mmcblk0p1\n 179  8  4096 mmcblk0boot0\n"
                        + "   7  0  1024 loop0\n   8  0  2048 sda\n"));
        List<String> names = new ArrayList<>();
        for (Partition p : partitions) names.add(p.getName() + "@" + p.key() + "/" + p.getDeviceName());
        assertEquals(Arrays.asList("mmcblk0p1@179:1/mmcblk0", "mmcblk0boot0@179:8/mmcblk0", "sda@8:0/sda"), names);
        // #blocks counts 1 KB units, so 1024 blocks give a total of 1024 * 1024 = 1048576 bytes.
        assertEquals(1024 * 1024L, (long) partitions.get(0).getUsage().getTotal());
    }

    @Test
    public void mountsJoinTheirPartitionsWithDfSizes() {
        Partition system = new Partition("", "mmcblk0p1", 8 * GB, "mmcblk0", null, 1, 179);
        // The sdcard's numbers 254 and 1 match the vold source "254:1", so the second mount is
        // expected to join it by device number rather than by name.
        Partition sdcard = new Partition("", "mmcblk1p1", 16 * GB, "mmcblk1", null, 1, 254);
        Map<String, Partition> byName = new HashMap<>();
        byName.put("mmcblk0p1", system);
        byName.put("mmcblk1p1", sdcard);
        List<MountPoint> mounts = Arrays.asList(
                new MountPoint("/dev/block/mmcblk0p1", "/test-system", "ext4", "ro", false),
                new MountPoint("/dev/block/vold/254:1", "/test-sdcard", "vfat", "rw", false),
                new MountPoint("tmpfs", "/test-tmp", "tmpfs", "rw", false),
                // a public volume's vold name: no numbers after the colon, no volume
                new MountPoint("/dev/block/vold/public:179,65", "/test-public", "vfat", "rw", false));
        // df reports size 8 GB, free 2 GB and 4096-byte blocks for /test-system, so used is 8 - 2
        // = 6 GB and the block size reads "4 KB".
        List<MountPoint> df = Arrays.asList(new MountPoint("/test-system", 8 * GB, 2 * GB, 4096L));

        MountsParser parser = new MountsParser(mounts, df, byName, null, null);
        parser.setMountTableSource(MountTable.create());
        parser.process();

        assertSame(mounts.get(0), system.getMounts().get(0));
        assertEquals(6 * GB, (long) system.getUsage().getUsed());
        assertEquals(2 * GB, (long) system.getUsage().getFree());
        assertEquals("4 KB", system.getBlockSizeText());
        assertEquals("ro", system.getAccessType());
        assertSame(mounts.get(1), sdcard.getMounts().get(0));
        // The tmpfs mount joins no partition and is collected on its own. The public vold mount
        // joins nothing and stays out of that list.
        assertEquals(Arrays.asList(mounts.get(2)), parser.getTmpfsEntries());
    }

    @Test
    public void blkidTypeShowsBesideFuseblk() {
        // Only well-formed lines enter the map, keyed by device path; "garbage" is dropped, which
        // leaves one entry.
        Map<String, String> types = Blkids.parseBlkidLines(Arrays.asList(
                "/dev/block/sda1: LABEL=\"stick\" UUID=\"1234\" TYPE=\"ntfs\"", "garbage"));
        assertEquals(1, types.size());
        Partition stick = new Partition("", "sda1", 8 * GB, "sda", null, 1, 8);
        stick.addMount(new MountPoint("/dev/block/sda1", "/mnt/media_rw/stick", "fuseblk", "rw", false));

        BlkidMerger.applyBlkidValues(types, Arrays.asList(stick));
        setPrefs("show_fs");

        // With show_fs on, a fuseblk mount's row is expected to end with blkid's type inside the
        // brackets: "[fuseblk (ntfs)]".
        assertTrue(ItemFormatter.create(DisplayPreferences.create(app)).format(stick).toString()
                .endsWith("[fuseblk (ntfs)]"));
        // A null list still yields a map, with no entry for the device.
        assertNull(Blkids.parseBlkidLines(null).get("/dev/block/sda1"));
    }

    @Test
    public void nameSettingPutsTheDeviceNameInItsHeader() throws Exception {
        setPrefs("expert_mode", "show_unmounted_partitions", "show_name");
        // the list's load hands ItemsLoader its strings and reads these settings
        Robolectric.buildActivity(ItemListActivity.class).setup();
        idle();
        // A lone zram device: major 253, minor 0, 524288 KB.
        ArrayList<Partition> zram = new PartitionsReader(true).parseStream(new StringReader(" 253  0  524288 zram0\n"));
        // buildPartitionItems is private and static, so it is called by reflection with a null
        // receiver and an empty list as its second argument.
        Method build = ItemsLoader.class.getDeclaredMethod("buildPartitionItems", ArrayList.class, ArrayList.class);
        build.setAccessible(true);

        List<?> items = (List<?>) build.invoke(null, zram, new ArrayList<BaseItem>());
        // With show_name on, the header is expected to carry the device class in brackets after
        // the title.
        assertEquals("Internal storage [ZRAM]", ((BaseItem) items.get(0)).getTitle());
    }
}
