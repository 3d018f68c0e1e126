/*
 * Gives a readable storage label for a mount path. A few name patterns are tried first, then an
 * exact lookup in a fixed table of known paths. A path that matches neither gets null.
 */
package me.belvaro.diskinfo.source;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VolumeNames {
    /**
     * Keys are lowercase because labelFor lowercases the path before the exact-match lookup.
     */
    private static final Map<String,String> labels = new HashMap<String,String>();
    static {
        labels.put("/system", "System");
        labels.put("/data", "Data");
        labels.put("/sdcard", "SD card");
        labels.put("/mnt/sdcard", "SD card");
        labels.put("/mnt/sdcard1", "SD card 1");
        labels.put("/mnt/sdcard2", "SD card 2");
        labels.put("/storage/sdcard0", "SD card");
        labels.put("/storage/sdcard1", "SD card");
        labels.put("/storage/sdcard2", "SD card 2");
        labels.put("/storage/removable/sdcard0", "SD card");
        labels.put("/storage/removable/sdcard1", "SD card");
        labels.put("/storage/removable/sdcard2", "SD card");

        labels.put("/storage/extsdcard", "External SD");
        labels.put("/mnt/extsdcard", "External SD");
        labels.put("/mnt/extsd", "External SD");
        labels.put("/storage/ext_sd", "External SD");
        labels.put("/mnt/sdcard/external_sd", "External SD");
        labels.put("/mnt/emmc", "SD card");
        labels.put("/mnt/sdcard/_externalsd", "External SD");

        labels.put("/removable/microsd", "Micro SD");
        labels.put("/removable/sd", "External SD");

        labels.put("/storage/microsd", "External SD");
        labels.put("/storage/external_sd", "External SD");

        labels.put("/mnt/media_rw/external_sd", "External SD");

        labels.put("/mnt/external_sd", "External SD");
        labels.put("/mnt/external_sd", "External SD");
        labels.put("/sdcard/external_sd", "External SD");

        labels.put("/mnt/sdcard-ext", "External SD");
        labels.put("/cache", "Cache");
        labels.put("/mnt/cache", "Cache");
        labels.put("/data/sdext", "External SD");
        labels.put("/data/sdext2", "External SD");
        labels.put("/data/sdext3", "External SD");
        labels.put("/data/sdext4", "External SD");
        labels.put("/sd-ext", "External SD");
        labels.put("/sd-ext2", "External SD");
        labels.put("/sd-ext3", "External SD");
        labels.put("/sd-ext4", "External SD");
        labels.put("/system/sd", "External SD");

        labels.put("/mnt/usbdisk", "USB disk");
        labels.put("/mnt/usbdrive", "USB disk");
    }

    public static String labelFor(String path) {
        String result = null;
        try {
            // A null path throws here and is caught below, so the method returns null.
            path = path.toLowerCase();
           
            if (path.contains("/sda")) {
            	// Example: /mnt/usb/sda1 yields USB disk 1; a /sda path without digits leaves
            	// result null and falls through to the table.
            	Pattern p = Pattern.compile("/sda(\\d+)");
            		Matcher m = p.matcher(path);
            		if(m.find()){
            			result = "USB disk " + m.group(1); 
            		}
            }else if(path.contains("/usbd")){
            	// After usbd there must be three or four of the letters i, s, k, r, v, e, then
            	// digits or one letter: /mnt/usbdisk2 gives USB disk 2, and /mnt/usbdrivea gives
            	// USB disk A.
            	Pattern p = Pattern.compile("/usbd[iskrve]{3,4}(\\d+|[a-z])");
            	Matcher m = p.matcher(path);
            	try {
            		if(m.find()){
            			result = "USB disk " + m.group(1).toUpperCase(); 
            		}else{
            			// Plain /mnt/usbdisk has nothing after isk, so the match fails and the
            			// bare label is used.
            			result = "USB disk";
            		}
            	} catch (Exception e) {
            		result = "USB disk";
            	}
            }else if (path.startsWith("/storage")  ) {
            	// Matches volume-ID style directories such as /storage/1a2b-3c4d; the uppercase
            	// range never matters because the path is already lowercase.
            	Pattern p = Pattern.compile("/storage/[0-9a-fA-F]+-[0-9a-fA-F]+");
            	Matcher m = p.matcher(path);
            	if(m.find()){
            		result = "SD card";
            	}
            }
            // Only reached when no pattern set a label, so a table entry never overrides one.
            if (result == null  && labels.containsKey(path)) {
                result = labels.get(path);
            }
        } catch (Exception e) {
        }

        return result;
    }
}
