/*
 * Loads swap areas from /proc/swaps once when created: the constructor prepares the list, reads
 * the file's lines and keeps each line that SwapEntry parses, dropping those that throw
 * ParseException. A missing or unreadable file gives an empty list.
 */
package me.belvaro.diskinfo.mounts;

import java.util.ArrayList;
import java.util.List;

import me.belvaro.diskinfo.exceptions.ParseException;
import me.belvaro.diskinfo.item.SwapEntry;

public class SwapTable {
    private List<SwapEntry> swaps;
    private LineReader lineReader;

    private SwapTable() {
        initialize();
        List<String> strings = lineReader.readLines("/proc/swaps");
        parseSwaps(strings);
    }

    public static SwapTable create() {
        return new SwapTable();
    }

    private void parseSwaps(List<String> strings) {
        for (String source : strings) {
            try {
                SwapEntry swap = new SwapEntry(source);
                swaps.add(swap);
            } catch (ParseException e) {
            }
        }
    }

    private void initialize() {
        lineReader = new LineReader();
        swaps = new ArrayList<SwapEntry>();
    }

    public List<SwapEntry> getSwaps() {
        return swaps;
    }
}
