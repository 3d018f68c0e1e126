package me.belvaro.diskinfo.source;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belvaro.diskinfo.item.DetailedEntry;
import me.belvaro.diskinfo.item.LogicalVolumeItem;
import me.belvaro.diskinfo.item.MountEntry;
import me.belvaro.diskinfo.item.MountPoint;
import me.belvaro.diskinfo.item.Partition;
import me.belvaro.diskinfo.mounts.MountTable;
import me.belvaro.diskinfo.util.SizeUtils;

/**
 * This class analyzes mounted devices for available Volumes.
 */
public class MountsParser {

    /**
     * Partition names are compared with normalized device paths, e.g. mmcblk0p1.
     */
    private Map<String, Partition> volumesByName;
    private List<MountPoint> mountEntries;
    /**
     * Keyed by partition.key(). Looked up by mount entry device number or by the last segment of a
     * vold path.
     */
    private HashMap<String, Partition> volumesByKey;
    private MountTable mountTableSource;
    private List<MountPoint> tmpfsEntries;
    private Map<String, LogicalVolumeItem> sinksByPath;
    private List<DetailedEntry> ubiVolumes;
    private PathResolver resolver;
    private final EncryptionState config;
    private Map<String, MountPoint> mountEntriesByPath;
    /**
     * Lower-cased /mnt/media_rw paths. A null value marks a path that was seen without a known
     * partition.
     */
    private Map<String, Partition> volumesByMediaPath;

    public List<MountPoint> getTmpfsEntries() {
        return tmpfsEntries;
    }

    public MountsParser(List<MountPoint> mounts, List<MountPoint> mountsFile
            , Map<String, Partition> volumeList, Map<String, LogicalVolumeItem> sinksList
            , EncryptionState encrypted) {
        this.mountEntries = mounts;

        // cache volumes for later use.
        volumesByName = volumeList;
        // Needs volumesByName assigned first.
        buildVolumeIndex();

        sinksByPath = sinksList;
        mountEntriesByPath = new HashMap<String, MountPoint>();

        volumesByMediaPath = new HashMap<String, Partition>();

        // For a repeated mount path, the later entry replaces the earlier one.
        for (MountPoint entry : mountsFile) {
            mountEntriesByPath.put(entry.getMountPath(), entry);
        }

        // for holding special mount entries.
        tmpfsEntries = new ArrayList<MountPoint>();

        // UBI virtual volumes
        ubiVolumes = new ArrayList<DetailedEntry>();

        this.resolver = new CachedPathResolver();

        // A null state falls back to a new EncryptionInfo.
        if (encrypted != null) {
            this.config = encrypted;
        } else {
            this.config = new EncryptionInfo();
        }
    }

    public List<DetailedEntry> getUbiVolumes() {
        return ubiVolumes;
    }

    /**
     * Returns volume discovered for given device creator identifiers.
     *
     * @param major - Major identifier of device
     * @param minor - Minor identifier of device
     * @return Volume corresponding to given device creator identifiers.
     */
    private Partition findVolume(Integer major, Integer minor) {
        // Linear scan. The first partition with a matching major and minor wins.
        for (Map.Entry<String, Partition> pair : volumesByName.entrySet()) {
            if (!(pair.getValue() instanceof Partition)) {
                continue;
            }

            Partition volume = pair.getValue();

            // get file system device identifier.
            if (volume.key().equals(major + ":" + minor)) {
                return volume;
            }
        }

        return null;
    }

    /**
     * Returns volume for given device path.
     */
    private Partition findByRecordDevice(MountEntry entry) {
        return volumesByKey.get(entry.deviceNumber);
    }

    public void setMountTableSource(MountTable source) {
        this.mountTableSource = source;
    }

    /**
     * Returns true if given mount point has sink.
     */
    protected boolean hasSink(MountPoint mountPoint) {
        if (sinksByPath != null) {
            return sinksByPath.containsKey(mountPoint.getSource());
        }

        return false;
    }

    /**
     * Tries to attach given mount point to a volume partition.
     *
     * @param mountPoint Mount point to be attached.
     * @return true if mount point was attached.
     */
    protected boolean attachMountEntry(MountPoint mountPoint) {

        String mountDevice = mountPoint.getSource();

        // tmpfs is kept for getTmpfsEntries and reported as unattached. It never reaches the FUSE
        // or UBI steps.
        if (mountDevice.equals("tmpfs")) {
            tmpfsEntries.add(mountPoint);
            return false;
        }

        boolean attached = false;
        // Attempts in order: mount table cache, direct device path, /mnt/media_rw cache, FUSE
        // patterns, UBI.
        List<Partition> partitions = findVolumesForMount(mountPoint.getMountPath());

        if (partitions.isEmpty()) {
            Partition volume = findVolumeByPath(mountDevice);

            if (volume != null) {
                attached = true;
                volume.addMount(mountPoint);

            } else {
                attached = attachToVolume(mountPoint, mountPoint.getSource());
            }

        } else {
            // Must run before attaching, since it may replace the list contents.
            fixDataMount(mountPoint, partitions);

            for (Partition partition : partitions) {
                // Null means the mount table entry had no indexed partition.
                if (partition != null) {
                    attached = true;
                    partition.addMount(mountPoint);

                } else {
                    attached |= attachToVolume(mountPoint, mountPoint.getSource());
                }
            }
        }

        if (!attached) {
            attached = attachFuseEntry(mountPoint);
        }

        if (!attached) {
            // addUbiEntry always returns false, so UBI mounts stay unattached.
            attached = addUbiEntry(mountPoint);
            return attached;
        }

        return attached;
    }

    /**
     * Fixes detection of the /data mount point on encrypted devices.
     *
     * <p>
     * When /data resolves to the encrypted partition, it is replaced by
     * another partition of nearly the same size.
     * </p>
     */
    private void fixDataMount(MountPoint target, List<Partition> volumes) {

        // not encrypted data partition.
        if (!config.isEncrypted() || !target.getMountPath().equals("/data")) {
            return;
        }

        // weird resolve to encrypted partition.
        if (volumes.size() != 1 || volumes.get(0) == null
                || !volumes.get(0).getName().equals(config.getBlockName())) {
            return;
        }

        // Reached only for encrypted /data resolving to exactly one partition named as the
        // encrypted block.
        Partition encryptedVol = volumes.get(0);

        // check, if mount points have matching decrypted partition.
        for (Partition partition : volumesByName.values()) {

            // skip same partition.
            if (partition == encryptedVol) {
                continue;
            }

            // Totals within 24576 of each other, in getTotal's unit, count as the same data. The
            // list is cleared on each match, so the last match wins.
            if (SizeUtils.isWithin(partition.getUsage().getTotal(),
                    encryptedVol.getUsage().getTotal(),
                    24576)) {

                volumes.clear();
                // The UUID is overwritten with the encrypted block path.
                partition.setUuid(config.getBlockPath()); // set UUID be raw path.
                volumes.add(partition);
            }
        }
    }

    /**
     * Tries to use mount source for retrieving previously discovered volume.
     *
     * @param mountPoint Mount point for which will be called attaching attempt.
     */
    private boolean attachToVolume(MountPoint mountPoint, String mediaPath) {

        // try to retrieve volume for /mnt/media_rw entry.
        String cacheKey = mediaPath.toLowerCase();

        // Keys are lower-cased when stored and when looked up, so matching ignores case. A null
        // placeholder counts as not found.
        if (volumesByMediaPath.containsKey(cacheKey)) {

            Partition volume = volumesByMediaPath.get(cacheKey);
            if (volume != null) {
                volume.addMount(mountPoint);
                return true;
            }
        }

        return false;
    }

    private boolean attachByPattern(MountPoint mountPoint, String path, String regex, String destination) {

        // prepare matcher for path pattern.
        // Patterns must define group 1, or group(1) below throws.
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(path);

        if (m.find()) {
            // try to retrieve volume for /mnt/media_rw entry.
            String mediaPath = destination + m.group(1);

            return attachToVolume(mountPoint, mediaPath);
        }

        return false;
    }

    /**
     * Tries to directly find volume for mount source record.
     * @param path Path of the mount point.
     */
    protected Partition findVolumeByPath(String path) {

        // sources which are not device paths have no volume.
        if (isVirtualPath(path)) {
            return null;
        }

        // Order matters: resolve, normalize, match by name, then try a vold major:minor.
        path = resolver.resolve(path);
        path = normalizePath(path);

        if (volumesByName.containsKey(path)) {
            return volumesByName.get(path);
        }

        return findVolumeByVoldPath(path);
    }

    private List<Partition> findVolumesForMount(String mountPointName) {
        List<Partition> partitions = new ArrayList<Partition>();

        // Requires setMountTableSource first. Mount points absent from the cache give an empty
        // list.
        if (!mountTableSource.getCache().containsKey(mountPointName)) {
            return partitions;
        }

        String key;

        for (MountEntry entry : mountTableSource.getCache().get(mountPointName)) {

            // With device major 0 and a vold source, the key is the last path segment, e.g.
            // /dev/block/vold/abc gives abc. Otherwise the key is the device number.
            if (entry.deviceNumber.startsWith("0:")
                    && entry.source.startsWith("/dev/block/vold/")
                    && entry.source.length() > "/dev/block/vold/".length()) {

                key = entry.source.substring(entry.source.lastIndexOf('/') + 1);

            } else {
                key = entry.deviceNumber;
            }

            Partition retrievedVolume = volumesByKey.get(key);
            // A miss adds null, so the list has one element per cache entry.
            partitions.add(retrievedVolume);
        }

        return partitions;
    }

    /**
     * Order matters: doubled slashes go first, then /dev/block/ before /dev/. E.g.
     * /dev/block//mmcblk0p1 becomes mmcblk0p1.
     */
    private String normalizePath(String path) {
        path = path.replace("//", "/");
        path = path.replace("/dev/block/", "");
        path = path.replace("/dev/", "");
        return path;
    }

    /**
     * Only sources under /dev/ or starting with /emmc@ are looked up as devices.
     */
    private boolean isVirtualPath(String path) {
        return (!path.startsWith("/dev/") && !path.startsWith("/emmc@"));
    }

    /**
     * Attempts to find volume by /dev/block/vold/ special path.
     */
    private Partition findVolumeByVoldPath(String path) {

        // check for /dev/block/vold
        path = path.replace("vold/", "");
        // A normalized vold path like vold/8:1 gives major 8 and minor 1. Non-numeric parts, as in
        // vold/public:179,65, give no volume.
        if (path.contains(":")) {
            String[] components = path.split(":");

            if (components.length == 2) {
                Integer major, minor;
                try {
                    major = Integer.parseInt(components[0]);
                    minor = Integer.parseInt(components[1]);
                } catch (NumberFormatException e) {
                    return null;
                }

                // perform search only, when we have valid identifiers
                if (major > 0 && minor > -1) {
                    return findVolume(major, minor);
                }
            }
        }

        return null;
    }

    /**
     * This attempts to attach proper volume for FUSE based mount point.
     */
    @SuppressLint("SdCardPath")
    protected boolean attachFuseEntry(MountPoint mountPoint) {
        boolean attached = false;
        String fullPath = mountPoint.getMountPath();

        // Only /dev/fuse sources are handled.
        if (!mountPoint.getSource().equals("/dev/fuse")) {
            return false;
        }

        String fuseRegex, destination;

        // The first matching branch decides. This /sdcard test is case-sensitive, the later ones
        // are not.
        if (fullPath.contains("/sdcard")) {
            // for types of links:
            // /storage/sdcard0
            // /sdcard
            fuseRegex = "/sdcard(\\d+)";
            destination = "/mnt/media_rw/sdcard";
            // /storage/sdcard1 maps to /mnt/media_rw/sdcard1. A bare /sdcard has no digits and
            // does not match.
            attached = attachByPattern(mountPoint, fullPath, fuseRegex, destination);

        } else if (fullPath.toLowerCase().contains("/ext")) {
            // /storage/ext0
            fuseRegex = "/ext([^$]*)";
            destination = "/mnt/media_rw/ext";
            // Captures everything after /ext, so /storage/ext0 maps to /mnt/media_rw/ext0.
            attached = attachByPattern(mountPoint, fullPath, fuseRegex, destination);

        } else if (fullPath.toLowerCase().contains("/microsd")) {
            // /storage/microsd
            attached = attachToVolume(mountPoint, "/mnt/media_rw/microsd");

        } else if (fullPath.toLowerCase().contains("/storage")) {
            // for links such as:
            // /storage/8381-6431
            fuseRegex = "/storage/([0-9a-fA-F]+-[0-9a-fA-F]+)";
            destination = "/mnt/media_rw/";
            // /storage/ABCD-1234 maps to /mnt/media_rw/ABCD-1234.
            attached = attachByPattern(mountPoint, fullPath, fuseRegex, destination);
        }

        return attached;

    }

    /**
     * Indexes volumes which are used for mounting data directly to /mnt/media_rw.
     *
     * <p>
     * For example, this allows us to find/attach proper storage data for
     * mount points which refer to storages mounted directly into the /mnt/media_rw/...
     * </p>
     */
    private void indexMediaRw() {
        // Requires mountTableSource to be set.
        List<MountEntry> mounts = mountTableSource.getMounts();

        for (MountEntry entry : mounts) {
            if (!entry.mountPoint.startsWith("/mnt/media_rw/")) {
                continue;
            }

            // try to find and register volume for this mount device.
            Partition candidateVol = findByRecordDevice(entry);
            String idx = entry.mountPoint.toLowerCase();

            // register volume if available for lookups from other mount points.
            if (candidateVol != null) {
                volumesByMediaPath.put(idx, candidateVol);
            } else {
                // A placeholder never replaces a found partition, but a found partition replaces a
                // placeholder.
                if (!volumesByMediaPath.containsKey(idx)) {
                    volumesByMediaPath.put(idx, null);
                }
            }
        }
    }

    /**
     * Builds volume index by partition keys.
     */
    private void buildVolumeIndex() {
        volumesByKey = new HashMap<String, Partition>();

        if (volumesByName == null) {
            return;
        }

        // Partitions sharing a key(): the one iterated later replaces the earlier.
        for (String key : volumesByName.keySet()) {
            Partition partition = volumesByName.get(key);
            volumesByKey.put(partition.key(), partition);
        }
    }

    /**
     * Copies sizes and block size from the older mount table entry
     * with the same path, if it exists.
     */
    private void copyFromPrevious(MountPoint current) {
        // Entries with no mountsFile match at the same path keep their own sizes and block
        // size.
        if (mountEntriesByPath.containsKey(current.getMountPath())) {
            MountPoint previous = mountEntriesByPath.get(current.getMountPath());
            current.setSizes(previous.getUsage().getTotal(),
                    previous.getUsage().getUsed());

            current.setBlockSize(previous.getBlockSize());
        }
    }

    /**
     * Adds UBI device entries to ubiEntries list.
     */
    private boolean addUbiEntry(MountPoint mountPoint) {
        String mountDevice = mountPoint.getSource();
        // Any source containing /ubi is recorded. The result is false either way.
        if (mountDevice.contains("/ubi")) {
            ubiVolumes.add(new DetailedEntry(mountPoint));
        }

        return false;
    }

    /**
     * Tries to find matching sink for mount point and attach it.
     */
    private boolean attachToSink(MountPoint mountPoint) {
        // Reached only after hasSink returned true, so sinksByPath is non-null here.
        LogicalVolumeItem sink = sinksByPath.get(mountPoint.getSource());
        if (sink == null) {
            return false;
        }

        sink.addMount(mountPoint);

        return true;
    }

    /**
     * Processes stored mount entries.
     *
     * <p>
     * This should be called right after configuring mounts parser instance.
     * </p>
     */
    public void process() {
        boolean result;
        // indexMediaRw must run before the loop, since attachToVolume reads the cache it fills.
        List<MountPoint> specialMounts = new ArrayList<MountPoint>();

        // index storages mounted directly under /mnt/media_rw
        indexMediaRw();

        // this procedure assigns volumes to mount points if not assigned yet
        for (MountPoint mountPoint : mountEntries) {

            // Runs before attaching, so the entry already carries the older sizes and block
            // size.
            copyFromPrevious(mountPoint);

            if (this.hasSink(mountPoint)) {
                result = attachToSink(mountPoint);
            } else {
                result = attachMountEntry(mountPoint);
            }

            // special handling for unassigned entries.
            if (!result && mountPoint.getSource().startsWith("/mnt/media_rw/")) {
                // Unattached entries whose source is itself a /mnt/media_rw path get one more
                // lookup after all entries are processed.
                specialMounts.add(mountPoint);
            }
        }

        for (MountPoint fuseEntry : specialMounts) {
            // to refine this naive approach, probably sizes comparison could be used.
            attachToVolume(fuseEntry, fuseEntry.getSource());
        }

    }

}
