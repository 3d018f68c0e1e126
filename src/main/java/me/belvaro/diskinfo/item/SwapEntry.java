/*
 * Parses one /proc/swaps line into path, type and size, ignoring the used and priority columns.
 * The header line and malformed lines fail with ParseException.
 */
package me.belvaro.diskinfo.item;

import me.belvaro.diskinfo.exceptions.ParseException;
import me.belvaro.diskinfo.util.StringUtils;

/**
 * One line of /proc/swaps: "Filename Type Size Used Priority", sizes in KB.
 */
public class SwapEntry {
    private final String device;
    private final String type;
    private final long sizeKb;

    public SwapEntry(String line) throws ParseException {
        // Tabs become spaces first, so the split sees one kind of gap between columns.
        String[] fields = StringUtils.split(line.replace('\t', ' '));
        try {
            device = fields[0];
            type = fields[1];
            // "/dev/block/zram0 partition 1048572 0 -2" gives 1048572 KB. The header's "Size"
            // fails here with NumberFormatException.
            sizeKb = Long.parseLong(fields[2]);
        } catch (RuntimeException e) {
            // the header line, or a line too short or without a number where the size stands
            throw new ParseException("Not a swap line: " + line);
        }
    }

    /** The swap's path, e.g. /dev/block/zram0 or /swapfile. */
    public String getDevice() {
        return device;
    }

    /** "partition" or "file". */
    public String getType() {
        return type;
    }

    /** The last part of the path, e.g. zram0. */
    public String getName() {
        // "/dev/block/zram0" gives zram0. A path without a slash comes back whole, since
        // lastIndexOf returns -1.
        return device.substring(device.lastIndexOf('/') + 1);
    }

    public long getSizeKb() {
        return sizeKb;
    }
}
