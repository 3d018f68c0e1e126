// Stand-in for the support library's NavUtils (shrunk name): navigate up through the framework's
// Activity.navigateUpTo.
package android.support.v4.a;

import android.app.Activity;
import android.content.Intent;

public class x {
    public static void b(Activity activity, Intent upIntent) {
        activity.navigateUpTo(upIntent);
    }
}
