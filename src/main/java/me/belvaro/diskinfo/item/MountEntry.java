/*
 * Parses one mountinfo line into the fields the lists use, unescaping paths and marking kernel
 * pseudo file systems as hidden. The fields after the optional ones are found through the "-"
 * separator, since the number of optional fields varies. The constructor also checks whether the
 * mount point is readable, so building an entry touches the file system.
 */
package me.belvaro.diskinfo.item;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belvaro.diskinfo.exceptions.ParseException;
import me.belvaro.diskinfo.util.StringUtils;

/**
 * One line of /proc/self/mountinfo:
 * "id parent major:minor root mountPoint options [optional fields] - fsType source superOptions".
 */
public class MountEntry {
    /**
     * The kernel's pseudo file systems, which no list offers. tmpfs has its own list.
     */
    private static final Set<String> PSEUDO_FILE_SYSTEMS = new HashSet<String>(Arrays.asList(
            "proc", "sysfs", "devtmpfs", "devpts", "cgroup", "cgroup2", "securityfs", "debugfs",
            "tracefs", "pstore", "bpf", "configfs", "selinuxfs", "fusectl", "mqueue", "hugetlbfs",
            "binfmt_misc", "autofs", "rpc_pipefs", "nsfs", "efivarfs", "functionfs"));
    /**
     * Matches a backslash followed by exactly three octal digits.
     */
    private static final Pattern OCTAL_ESCAPE = Pattern.compile("\\\\([0-7]{3})");

    public final String deviceNumber;
    public final String mountPoint;
    /** "ro" or "rw", the first of the mount's options. */
    public final String options;
    public final String fileSystem;
    public final String source;
    public final boolean hidden;
    /** The app can't read the mount point without root. */
    public final boolean rootOnly;

    public MountEntry(String line) throws ParseException {
        String[] fields = StringUtils.split(line);
        // A null split result becomes -1 and fails the check below.
        int separator = fields == null ? -1 : Arrays.asList(fields).indexOf("-");
        // The six fixed fields take indexes 0 to 5, so the separator sits at 6 or later, and
        // fsType and source must follow it. In "36 35 98:0 /mnt1 /mnt2 rw,noatime master:1 - ext3
        // /dev/root rw" the separator is at 7, giving ext3 and /dev/root.
        if (separator < 6 || fields.length < separator + 3) {
            throw new ParseException("Not a mountinfo line: " + line);
        }
        deviceNumber = fields[2];
        mountPoint = unescape(fields[4]);
        // "rw,noatime" gives "rw".
        options = fields[5].split(",")[0];
        fileSystem = fields[separator + 1];
        source = unescape(fields[separator + 2]);
        hidden = PSEUDO_FILE_SYSTEMS.contains(fileSystem);
        // Checked once, when the line is parsed; a later change of permissions is not seen.
        rootOnly = !new File(mountPoint).canRead();
    }

    /**
     * The kernel writes spaces, tabs, newlines and backslashes in paths as octal escapes (\040).
     */
    private static String unescape(String field) {
        // "/mnt/my\040disk" becomes "/mnt/my disk", since 040 in base 8 is 32, a space.
        Matcher m = OCTAL_ESCAPE.matcher(field);
        // appendReplacement's classic overload takes a StringBuffer.
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            // quoteReplacement is needed because a decoded backslash (\134) would otherwise be
            // read by appendReplacement as an escape.
            m.appendReplacement(result, Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(m.group(1), 8))));
        }
        // Copies the text after the last escape, or the whole field when there is none.
        m.appendTail(result);
        return result.toString();
    }
}
