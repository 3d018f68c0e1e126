/*
 * Builds the mount list from /proc/self/mountinfo when created: the constructor sets up empty
 * collections, reads the file's lines through LineReader and turns each line into a MountEntry.
 * Lines that throw ParseException are dropped, and an unreadable file leaves every collection
 * empty.
 */
package me.belvaro.diskinfo.mounts;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.belvaro.diskinfo.exceptions.ParseException;
import me.belvaro.diskinfo.item.MountEntry;

public class MountTable {
    private List<MountEntry> mounts;
    /**
     * Keyed by mount point; when two lines share a mount point, the later entry replaces the
     * earlier one here.
     */
    private Map<String,MountEntry> mountsByPath;
    private LineReader lineReader;
    /**
     * Keeps every entry per mount point, so duplicates stack in file order.
     */
    private Multimap<String,MountEntry> mountCache;

    private MountTable() {
        initialize();
        List<String> strings = lineReader.readLines("/proc/self/mountinfo");
        parseMounts(strings);
    }

    public static MountTable create() {
        return new MountTable();
    }

    private void parseMounts(List<String> strings) {
        for(String source : strings) {
            try {
                MountEntry mount = new MountEntry(source);
                mounts.add(mount);
                mountsByPath.put(mount.mountPoint, mount);

                mountCache.put(mount.mountPoint, mount);
            } catch (ParseException e) {
            }

        }
    }

    private void initialize() {
        lineReader = new LineReader();
        mounts = new ArrayList<MountEntry>();
        mountsByPath = new HashMap<String,MountEntry>();
        mountCache = ArrayListMultimap.create();
    }

    public List<MountEntry> getMounts() {
        return mounts;
    }

    public Multimap<String,MountEntry> getCache() {
        return mountCache;
    }
}
