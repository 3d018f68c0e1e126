/*
 * Parses one blkid line into its device path and file system type, and rejects a line that lacks
 * either.
 */
package me.belvaro.diskinfo.item;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belvaro.diskinfo.exceptions.ParseException;

/**
 * One line of blkid output: '/dev/block/sda1: LABEL="x" UUID="..." TYPE="ntfs"'.
 */
public class BlkidEntry {
    /**
     * The whitespace before TYPE keeps keys that end in TYPE, such as PARTTYPE, from matching.
     */
    private static final Pattern TYPE = Pattern.compile("\\sTYPE=\"([^\"]*)\"");

    /** The device path before the colon. */
    public final String device;
    /** The file system type blkid found, e.g. ntfs. */
    public final String type;

    public BlkidEntry(String line) throws ParseException {
        int colon = line.indexOf(':');
        Matcher m = TYPE.matcher(line);
        // The search starts at the colon, so TYPE is taken from the tags after the device. A colon
        // at index 0 would leave an empty device. '/dev/block/sda1: TYPE="ntfs"' gives
        // /dev/block/sda1 and ntfs.
        if (colon <= 0 || !m.find(colon)) {
            throw new ParseException("Not a blkid line: " + line);
        }
        device = line.substring(0, colon);
        type = m.group(1);
    }
}
