/*
 * Builds a plain-text ACTION_SEND intent for sharing item details. The subject joins a fixed
 * prefix with LogsGatherer's product name, and the body is buildText's output.
 */
package me.belvaro.diskinfo;

import android.content.Intent;

import java.util.List;

import me.belvaro.diskinfo.item.BaseItem;
import me.belvaro.diskinfo.tasks.logs.LogsGatherer;

public class ShareHelper {

    private List<BaseItem> items;

    public ShareHelper(List<BaseItem> items) {
        this.items = items;
    }

    private StringBuilder describe(BaseItem item) {
        StringBuilder details = new StringBuilder();

        details.append(item.getDetails()).append("\n");

        return details;
    }

    private String subject() {
        return "DiskInfo :: " + LogsGatherer.getProductName();
    }

    public Intent createIntent() {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject());
        emailIntent.putExtra(Intent.EXTRA_TEXT, buildText());

        return emailIntent;
    }

    /**
     * Joins each item's getDetails() text, each followed by a newline, in list order; an empty
     * list gives an empty string.
     */
    public String buildText() {
        StringBuilder details = new StringBuilder();

        for (BaseItem item : items) {
            details.append(describe(item));
        }

        return details.toString();
    }
}
