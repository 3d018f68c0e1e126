/*
 * Groups a device can fall under; DeviceItem starts as INTERNAL and ItemsLoader reassigns it.
 */
package me.belvaro.diskinfo.device;

public enum DeviceCategory {
    INTERNAL,
    SD_CARD,
    DM,
    USB,
    EXTERNAL,
    UNKNOWN
}
