/*
 * launch starts an activity that views the market: URI of the pro package, so a store app on the
 * device opens its page.
 */
package me.belvaro.diskinfo.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the pro package; the purchase itself happens in the store.
 */
public class ProPurchase {
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=me.belvaro.diskinfo.prp")));
    }
}
