/*
 * Runs the blkid command and turns its output into a map from device to type. Output from the
 * primary shell is used unless it is null or empty, in which case the fallback shell is tried, and
 * each line is then parsed into an entry.
 */
package me.belvaro.diskinfo.source;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.shell.core.exec.FallbackShell;
import lib.shell.core.exec.PrimaryShell;
import me.belvaro.diskinfo.exceptions.ParseException;
import me.belvaro.diskinfo.item.BlkidEntry;

public class Blkids {

    public static Map<String, String> getBlkidMap() {
        List<String> blkidOutput = runBlkid();

        return parseBlkidLines(blkidOutput);
    }

    /**
     * A null list gives an empty map. A line that fails to parse is logged and skipped, and a
     * repeated device keeps the type from its last line.
     */
    protected static Map<String, String> parseBlkidLines(List<String> lines) {
        Map<String, String> blkidMap = new HashMap<String, String>();

        if (lines == null) {
            return blkidMap;
        }

        for (String blkidLine : lines) {
            try {
                BlkidEntry entry = new BlkidEntry(blkidLine);
                blkidMap.put(entry.device, entry.type);
            } catch (ParseException e) {
                // malformed or invalid line.
                Log.e("Blkids", "Failed to parse: " + blkidLine);
            }
        }

        return blkidMap;
    }

    private static List<String> runBlkid() {
        List<String> blkidOutput = PrimaryShell.run("blkid");

        if (blkidOutput == null || blkidOutput.isEmpty()) {
            blkidOutput = FallbackShell.run("blkid");
        }

        return blkidOutput;
    }
}
