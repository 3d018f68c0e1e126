// Stand-in for the support library's NavUtils (shrunk name): navigate up by bringing the parent
// activity back to the top of the task and finishing this one. (The framework's
// Activity.navigateUpTo does the same through the activity manager, which Robolectric, the host
// here, does not run.)
package android.support.v4.a;

import android.app.Activity;
import android.content.Intent;

public class x {
    public static void b(Activity activity, Intent upIntent) {
        activity.startActivity(upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }
}
