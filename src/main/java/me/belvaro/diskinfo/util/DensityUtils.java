/*
 * Converts dp to pixels with the system display density; at density 2.0, 16 dp gives 32 px.
 */
package me.belvaro.diskinfo.util;

import android.content.res.Resources;

public class DensityUtils {
    /**
     * Density-independent pixels to pixels on this screen.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
