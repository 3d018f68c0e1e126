/*
 * Holds a volume's total, used and free byte counts and keeps them consistent. Setting used
 * derives free, and setting free derives used, each as total minus the given part. Total must be
 * set first: setUsed and setFree reject any value while total is null, and setTotal does not
 * recompute the other two. Null stands for unknown throughout. The text getters and toString hand
 * the values to SizeFormatter, which prints "unknown" for null.
 */
package me.belvaro.diskinfo.format;

import java.text.DecimalFormat;

public class DiskUsage {
    protected Long total;
    protected Long free;
    protected Long used;

    public DiskUsage() {
    }

    public DiskUsage(Long total) {
        setTotal(total);
    }

    /**
     * Compute percent for part of total: part * 100 / total.
     *
     * @param part free or used space
     * @return -1 if values invalid, otherwise percent
     */
    private double percentOf(Long part) {
        if (total == null || part == null) {
            return -1;
        } else if (total == 0) {
            // A zero total would make the long division below throw ArithmeticException.
            return -1;
        }
        // The long arithmetic truncates before widening to double, so used 1 of total 3 gives 100
        // / 3 = 33, not 33.33.
        return part * 100 / total;
    }

    private boolean isValid(Long item) {
        // Null and negative counts are both rejected.
        return (item != null && item >= 0);
    }

    private void computeFree() {
        if (total != null && used != null && (total - used) >= 0) {
            free = total - used;
        } else {
            free = null;
        }
    }

    private void computeUsed() {
        if (total != null && free != null && (total - free) >= 0) {
            used = total - free;
        } else {
            used = null;
        }
    }

    /**
     * Get total space
     * @return total (in bytes)
     */
    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = isValid(total) ? total : null;
    }

    public void setTotalAndUsed(Long total, Long used) {
        setTotal(total);
        setUsed(used);
    }

    public Long getFree() {
        return free;
    }

    public void setUsed(Long used) {
        // Requiring used <= total means computeFree always succeeds here; total 1000 and used 250
        // give free 750.
        if (isValid(used) && total != null && used <= total) {
            this.used = used;
            computeFree();
        } else {
            this.used = null;
        }
    }

    public Long getUsed() {
        return used;
    }

    public void setFree(Long free) {
        if (isValid(free) && total != null && free <= total) {
            this.free = free;
            computeUsed();
        } else {
            this.free = null;
        }
    }

    public String getTotalText() {
        return SizeFormatter.getInstance().formatSize(total);
    }

    public String getTotalBytesText() {
        return SizeFormatter.getInstance().formatBytes(total);
    }

    public String getUsedText() {
        return SizeFormatter.getInstance().formatSize(used);
    }

    public String getUsedBytesText() {
        return SizeFormatter.getInstance().formatBytes(used);
    }

    public String getFreeText() {
        return SizeFormatter.getInstance().formatSize(free);
    }

    public String getFreeBytesText() {
        return SizeFormatter.getInstance().formatBytes(free);
    }

    public String usedPercentText() {
        double percent = percentOf(used);
        // The -1 from percentOf becomes "?"; otherwise the pattern "#" prints the whole number,
        // e.g. 25.0 as "25".
        if (percent == -1) {
            return "?";
        }
        return new DecimalFormat("#").format(percent);
    }

    public String freePercentText() {
        double percent = percentOf(free);
        if (percent == -1) {
            return "?";
        }
        return new DecimalFormat("#").format(percent);
    }

    @Override
    public String toString() {
        return SizeFormatter.getInstance().describe(this);
    }

}
