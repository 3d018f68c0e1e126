/*
 * Reads swap totals from /proc/meminfo into a RamItem named "Swap". It returns null when there is
 * no SwapTotal line, when the total is "0", when SwapFree doesn't directly follow SwapTotal, or
 * when reading fails.
 */
package me.belvaro.diskinfo.source;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

import me.belvaro.diskinfo.item.BaseItem;
import me.belvaro.diskinfo.item.RamItem;
import me.belvaro.diskinfo.util.SizeUtils;
import me.belvaro.diskinfo.util.StringUtils;

public class SwapInfoReader {
    public static RamItem getSwapInfo() {
        BufferedReader bufferedReader = null;
        RamItem ramItem = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = bufferedReader.readLine();
            Long swapTotal = BaseItem.NO_SIZE;
            boolean noSwap = false;
            // Skips every line before SwapTotal, so its position in the file doesn't matter.
            while (line != null && !line.startsWith("SwapTotal")) {
                line = bufferedReader.readLine();
            }
            if (line != null) {
                String[] split = StringUtils.split(line);
                if (split[1].equals("0")) {
                    noSwap = true;
                } else {
                    // For "SwapTotal: 524284 kB" this gives "524284K", in the unit form that
                    // SizeUtils.parseSize is given.
                    swapTotal = SizeUtils.parseSize(split[1] + split[2].substring(0, 1).toUpperCase());
                    line = bufferedReader.readLine();
                }
            }
            // The line read after SwapTotal must start with SwapFree, or no item is made.
            if (!(noSwap || line == null)) {
                if (line.startsWith("SwapFree")) {
                    String[] split = StringUtils.split(line);
                    ramItem = new RamItem("Swap", swapTotal, SizeUtils.parseSize(split[1] + split[2].substring(0, 1).toUpperCase()));
                }
            }
        } catch (Exception exception) {
            Log.e("MemInfo", "getSwapInfo()\n " + exception.getMessage());
        } finally {
            DiskUtils.closeQuietly(bufferedReader);
        }
        return ramItem;
    }
}
