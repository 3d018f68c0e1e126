package me.belvaro.diskinfo.format;

import java.text.DecimalFormat;

public enum SizeFormatter {
    INSTANCE;

    private String unknownLabel = "unknown";
    private String totalSpaceLabel = "Total space:";
    private String freeLabel = "Free:";
    private String usedLabel = "Used:";

    /**
     * size is the whole number of units and sizeAsDouble the exact quotient. From 100 units up the
     * decimals are dropped, so 150.7 GB shows as "150 GB", while 1536 bytes shows as "1.5 KB".
     */
    private static String formatScaled(Long size, double sizeAsDouble, String suffix) {
        if (size >= 100) {
            return size + " " + suffix;
        } else {
            // uses the default locale's decimal separator
            return new DecimalFormat("#.#").format(sizeAsDouble) + " " + suffix;
        }
    }

    public static SizeFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * Format size into: 1 KB, 2 GB etc.
     *
     * @param size in bytes
     * @return human readable formatted size
     */
    public String formatSize(Long size) {
        if (size == null) {
            return unknownLabel;
        }
        long compValue;
        double sizeAsDouble;
        String suffix;
        // The long literal is needed here because 1024 to the fourth power overflows int; the
        // lower thresholds still fit in int.
        if (size >= (1024L * 1024 * 1024 * 1024)) {
            compValue = (1024L * 1024 * 1024 * 1024);
            sizeAsDouble = (double) size / compValue;
            suffix = "TB";
        } else if (size >= (1024 * 1024 * 1024)) {
            compValue = (1024 * 1024 * 1024);
            sizeAsDouble = (double) size / compValue;
            suffix = "GB";
        } else if (size >= (1024 * 1024)) {
            compValue = (1024 * 1024);
            sizeAsDouble = (double) size / compValue;
            suffix = "MB";
        } else if (size >= 1024) {
            compValue = (1024);
            sizeAsDouble = (double) size / compValue;
            suffix = "KB";
        } else {
            // Below 1024 the raw byte count is shown unscaled.
            return size.toString() + " B";
        }
        return formatScaled((size / compValue), sizeAsDouble, suffix);
    }

    /**
     * Describe total, used, free space if applicable.
     *
     * @param usage DiskUsage object
     * @return string describing disk usage
     */
    public String describe(DiskUsage usage) {
        // With neither used nor free known, only the total is reported.
        if (usage.getUsed() == null && usage.getFree() == null) {
            return String.format("%s %s", totalSpaceLabel, usage.getTotalText());
        } else {
            return String.format("%s %s, %s %s, %s %s", usedLabel, usage.getUsedText(), freeLabel,
                    usage.getFreeText(), totalSpaceLabel, usage.getTotalText());
        }
    }

    /**
     * Format bytes with grouping separators of the default locale, e.g. 1,234 B
     *
     * @param size in bytes
     * @return formatted size
     */
    public String formatBytes(Long size) {
        if (size == null) {
            return unknownLabel;
        }
        return new DecimalFormat("###,###").format(size) + " B";
    }

}
