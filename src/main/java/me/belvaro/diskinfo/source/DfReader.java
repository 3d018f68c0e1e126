/*
 * Reads mount points and their sizes by running the df command, optionally as root or for a single
 * path. readDf starts the process and hands its output to parseLines. parseLines detects the
 * column layout from the first line, joins wrapped lines and passes each row to parseItem.
 * parseItem asks StatFs for the sizes first and falls back to the df columns when that fails. The
 * reader that parseLines stores is closed by closeReader once readDf finishes.
 */
package me.belvaro.diskinfo.source;

import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import me.belvaro.diskinfo.item.BaseItem;
import me.belvaro.diskinfo.item.MountPoint;
import me.belvaro.diskinfo.util.SizeUtils;
import me.belvaro.diskinfo.util.StringUtils;

public class DfReader {

    /**
     * Set by parseLines so that closeReader can close the stream after readDf finishes, whether it
     * succeeded or failed.
     */
    protected BufferedReader reader = null;
    private String command;
    /**
     * When true, parsing stops after the first mount point, because df for one path reports one
     * row.
     */
    private boolean hasPath;

    public DfReader() {
        command = buildCommand(null, false);
        hasPath = false;
    }

    public DfReader(String path, boolean withRoot) {
        command = buildCommand(path, withRoot);
        hasPath = true;
    }

    public DfReader(String path) {
        command = buildCommand(path, false);
        hasPath = true;
    }

    /**
     * Format 1 is the default, also for a null or empty header. A first token other than
     * "Filesystem" gives format 2. A 7-token header ending in "Mounted on" gives format 3, whose
     * mount path is in column 5.
     */
    protected Integer detectDfFormat(String[] header) {
        Integer format = 1;
        if (header != null && header.length >= 1) {
            if (!(header[0].equals("Filesystem"))) {
                format = 2;
            } else if (header.length == 7 && (header[5].equals("Mounted") && header[6].equals("on"))) {
                format = 3;
            }
        }

        return format;
    }

    protected String buildCommand(String path, boolean withRoot) {
        // The "su -c " prefix runs df as root, for example "su -c df /data".
        String cmd = (withRoot ? "su -c " : "") + "df";
        if (path != null) {
            cmd += " " + path;
        }
        return cmd;
    }

    /**
     * Returns null when starting the process or reading its output throws an IOException, and an
     * empty list when no row parses.
     */
    public ArrayList<MountPoint> readDf() {
        ArrayList<MountPoint> mountPoints = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            mountPoints = parseLines(reader);
        } catch (FileNotFoundException e) {
            Log.e("DfReader", "read()\n " + e.getMessage());
        } catch (IOException e) {
            Log.e("DfReader", "read()\n " + e.getMessage());
        } finally {
            closeReader();
            if (process != null) process.destroy();
        }
        return mountPoints;
    }

    /**
     * The first line is read once and used twice: to detect the format and as the first line of
     * the loop.
     */
    protected ArrayList<MountPoint> parseLines(BufferedReader in) throws IOException {
        ArrayList<MountPoint> parsedItems = new ArrayList<>();
        reader = in;
        String readLine = in.readLine();
        Integer dfFormat = detectDfFormat(StringUtils.split(readLine));
        Boolean hasHeader = false;
        Boolean readCompleted = false;
        String combinedReadLine = "";
        while (readLine != null && !readCompleted) {
            // Only the first line starting with "Filesystem" is skipped as a header.
            if (!hasHeader && readLine.startsWith("Filesystem")) {
                hasHeader = true;
            } else {
                // Glues a detached unit to its number, so "12 G " becomes "12G " and splits as one
                // token.
                readLine = readLine.replace(" B ", "B ");
                readLine = readLine.replace(" K ", "K ");
                readLine = readLine.replace(" M ", "M ");
                readLine = readLine.replace(" G ", "G ");
                readLine = readLine.replace(" T ", "T ");
                // A name held back from the previous line is put in front of this line, so the two
                // form one row.
                if (combinedReadLine.length() > 0) {
                    readLine = StringUtils.trimChar(combinedReadLine, '\n') + " " + readLine;
                    combinedReadLine = "";
                }
                String[] parts = StringUtils.split(readLine);
                if (parts == null || parts.length != 1) {
                    MountPoint mountPoint = (MountPoint) parseItem(dfFormat, parts);
                    if (mountPoint != null) {
                        parsedItems.add(mountPoint);
                        if (hasPath) {
                            readCompleted = true;
                        }
                    }
                } else {
                    // a long filesystem name is printed alone, the values follow on the next line
                    combinedReadLine = readLine;
                }
            }
            readLine = in.readLine();
        }
        return parsedItems;
    }

    /**
     * Returns null for null parts, a missing column or a row whose sizes can't be read either way.
     */
    protected BaseItem parseItem(Integer dfFormat, String[] parts) {
        if (parts == null) {
            return null;
        }
        try {
            // The colon is removed because some df output ends the path with one, as in
            // "/system:".
            String path = parts[(dfFormat == 3 ? 5 : 0)].replace(":", "");
            Long total, free, blockSize;
            StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                total = statFs.getTotalBytes();
                free = statFs.getAvailableBytes();
                blockSize = statFs.getBlockSizeLong();
            } else {
                // The block count is cast to long before multiplying so the product can't overflow
                // an int: 1,000,000 blocks of 4096 bytes is 4,096,000,000, above the int maximum.
                total = (long) statFs.getBlockCount() * statFs.getBlockSize();
                free = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
                blockSize = (long) statFs.getBlockSize();
            }
            return new MountPoint(path, total, free, blockSize);
        } catch (IndexOutOfBoundsException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        } catch (Exception e) {
            // StatFs failed, take the sizes from the df output instead
            int index = 3;
            try {
                int usedIndex = 4;
                String path = parts[(dfFormat == 3 ? 5 : 0)].replace(":", "");
                // For format 2 the values are in columns 1, 5 and 9. In a row like "/system: 1.0G
                // total, 500M used, 524M available (block size 4096)", these are 1.0G, 524M and
                // "4096)", and the bracket is stripped. Format 1 uses columns 1, 3 and 4.
                if (dfFormat == 2) {
                    usedIndex = 9;
                    index = 5;
                }
                if (dfFormat == 3) {
                    // Format 3 gives bare numbers in kilobytes, so "K" is appended before parsing,
                    // and no block size is given.
                    return new MountPoint(path, SizeUtils.parseSize(parts[1] + "K"), SizeUtils.parseSize(parts[index] + "K"), SizeUtils.parseSize("-1"));
                }
                return new MountPoint(path, SizeUtils.parseSize(parts[1]), SizeUtils.parseSize(parts[index]), SizeUtils.parseSize(parts[usedIndex].replace(")", "")));
            } catch (Exception fallbackFailure) {
                Log.e("DfReader", "parseDfItem()");
                return null;
            }
        }
    }

    /**
     * Closing also ends the input stream of the process, and a failure to close is only logged.
     */
    protected void closeReader() {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            Log.e("DfReader", "closeBufferedReader()\n " + e.getMessage());
        }
    }
}
