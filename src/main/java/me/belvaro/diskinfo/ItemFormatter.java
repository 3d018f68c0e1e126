/*
 * Builds the HTML-styled one-line title and the usage text for list entries, following the
 * DisplayPreferences flags. format stores the item in a field, and each private builder reads it
 * to produce one fragment: bold name, caption, swap flag, mount path and filesystem subtitle. Each
 * builder returns an empty string when its part is turned off or adds nothing. formatUsage shows
 * the bold total alone, or in compact mode the free size before it, using trimSize.
 */
package me.belvaro.diskinfo;

import android.text.Html;
import android.text.SpannedString;

import java.util.ArrayList;

import me.belvaro.diskinfo.item.BaseItem;
import me.belvaro.diskinfo.item.MountPoint;
import me.belvaro.diskinfo.item.Partition;
import me.belvaro.diskinfo.item.RamItem;
import me.belvaro.diskinfo.preferences.DisplayPreferences;

public class ItemFormatter {

    private DisplayPreferences settings = null;
    /**
     * Set by format and read by every build method, so those methods only give valid output for
     * the item passed to the latest format call.
     */
    private BaseItem item;

    private ItemFormatter(DisplayPreferences preferences) {
        settings = preferences;
    }

    public static ItemFormatter create(DisplayPreferences preferences) {
        return new ItemFormatter(preferences);
    }

    private String buildName() {
        String nm = item.getDisplayName(settings.getExpertMode(), true);
        if (nm.length() > 0) {
            // Bold for Name
            return "<b>" + nm + "</b>";
        }
        else {
            return "";
        }
    }

    /**
     * The caption is the raw name. It is hidden for RAM items and mount points, when the name
     * option is off, or when it equals the display name.
     */
    private String buildCaption() {
        if (!settings.getShowName()) return "";
        if (item instanceof RamItem) return "";
        if (item instanceof MountPoint) return "";
        String caption = item.getName();

        // no use to say bubu (bubu) - so override all names equal to displayName
        String nm = item.getDisplayName(settings.getExpertMode(), true);
        if (caption.equals(nm)) return "";

        return caption;
    }

    private String buildSwapFlag() {
        boolean swap = (item instanceof Partition) && ((Partition)item).isSwap();
        if (!swap) return "";
        return "<font color=\"#33b5e5\">[Swap]</font>";
    }

    /**
     * Hidden when the path option is off, when the path is empty, or when the path equals the
     * display name, as it can in expert mode.
     */
    private String buildMountPoint() {
        if (!settings.getShowPath()) return "";
        String mountPoint = item.getMountPath();
        if (mountPoint.length() == 0) return "";

        // prevents doubling this in expert mode
        String nm = item.getDisplayName(settings.getExpertMode(), true);
        if (mountPoint.equals(nm)) return "";

        return "<font color=\"#FEC303\">" + "(" + mountPoint + ")" + "</font>";
    }

    private String buildSubtitle() {
        if (!settings.getShowFs()) return "";

        // FS or type
        String subtitle = item.getSubtitle();

        if (item instanceof Partition) {
            String blkidType = ((Partition) item).blkidType;
            // For example, subtitle "fuseblk" with blkidType "ntfs" becomes "fuseblk (ntfs)"; a
            // blkidType equal to the subtitle adds nothing.
            if (blkidType.length()>0 && !blkidType.equals(subtitle)) {
                // With an empty type, only blkidType is shown; otherwise it gives "type (blkidType)".
                subtitle = (subtitle.length() > 0) ? subtitle + " (" + blkidType + ")" : subtitle + blkidType;
            }
        }

        if (subtitle.length() > 0) return "<font color=\"#BDBDBD\">[" + subtitle + "]</font>";

        return "";
    }

    public SpannedString format(BaseItem item) {
        this.item = item;

        ArrayList<String> parts = new ArrayList<String>();
        parts.add(buildName());
        parts.add(buildCaption());
        parts.add(buildSwapFlag());
        parts.add(buildMountPoint());
        parts.add(buildSubtitle());

        // Each part is followed by one space, so an empty part adds only a space; trim removes the
        // space at the ends before the HTML is parsed.
        StringBuilder result = new StringBuilder();
        for (String s : parts) {
            result.append(s).append(" ");
        }
        return new SpannedString(Html.fromHtml(result.toString().trim()));
    }

    protected String trimSize(String val, String total) {
        if (val.equals("0 B"))
            return "0";

        // Compares the second-to-last characters, i.e. the first letter of a two-letter unit. For
        // example, val "1.2 GB" with total "3.5 GB" both have 'G', so the text up to the last
        // space is kept: "1.2".
        boolean cut = (val.length() > 3) && (total.length() > 3) && (val.charAt(val.length()-2) == total.charAt(total.length()-2));
        if (cut) {
            val = val.substring(0, val.lastIndexOf(' '));
        }
        return val;
    }

    public boolean isFreeShown() {
        return settings.getCompactMode();
    }

    /**
     * Without compact mode, or when used is null, only the bold total is returned; that is an
     * empty span when the total is null.
     */
    public SpannedString formatUsage(BaseItem item) {
        SpannedString total;
        if (item.getUsage().getTotal() == null) {
            total = new SpannedString("");
        } else {
            total = new SpannedString(Html.fromHtml("<b>" + item.getUsage().getTotalText() + "</b>"));
        }

        if (!settings.getCompactMode()){
            return total;
        }

        if (item.getUsage().getUsed() == null) {
            return total;
        } else {

            String val = item.getUsage().getFreeText();
            // A null free text is handled as empty, so trimSize gets a non-null string.
            if (val == null) val = "";
            val = val.trim();
            // based on total, drop the unit of the free size if it is the same
            val = trimSize(val, total.toString());

            return new SpannedString(Html.fromHtml("<font color=\"#aaaaaa\"> f: <b>" + val + "</b>/</font><b>" + total + "</b>"));
        }
    }

    public void setSettings(DisplayPreferences settings) {
        this.settings = settings;
    }

    public String formatPercent(BaseItem item) {
        return item.getUsage().usedPercentText() + " %";
    }
}
