/*
 * Enumerates kinds of block devices, each paired with a major number, and gives each a short
 * readable label through toString for display.
 */
package me.belvaro.diskinfo.device;

public enum BlockMajor {

    MTD(31),
    MMC(179),
    DM(254),
    LOOP(7),
    BML(137),
    STL(138),
    SD(8),
    ZRAM(253),
    BLKEXT(259),
    /**
     * UNKNOWN carries -1, outside the non-negative numbers the other constants hold, so it can act
     * as a fallback.
     */
    UNKNOWN(-1);

    private final int majorNumber;

    BlockMajor(int majorNumber) {
        this.majorNumber = majorNumber;
    }

    public int getMajorNumber() {
        return majorNumber;
    }

    @Override
    public String toString() {
        switch (this) {
            case MTD:
                return "MTD (Flash)";
            case MMC:
                return "SD/MMC card";
            case LOOP:
                return "loop";
            case DM:
                return "device-mapper";
            case BML:
                return "BML";
            case STL:
                return "STL";
            case ZRAM:
                return "ZRAM";
            case SD:
                return "SD";
            case BLKEXT:
                return "BLKEXT";
        }
        // Only UNKNOWN reaches this line, because every other constant has its own case above.
        return "unknown";
    }
}
