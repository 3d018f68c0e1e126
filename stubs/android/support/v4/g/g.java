// Stand-in for the support library's MenuItemCompat (shrunk name): the framework MenuItem's own
// action provider.
package android.support.v4.g;

import android.view.ActionProvider;
import android.view.MenuItem;

public class g {
    public static ActionProvider a(MenuItem item) {
        return item.getActionProvider();
    }
}
