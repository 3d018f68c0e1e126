// Stand-in for the support library's NavUtils: navigate up by bringing the parent activity back to
// the top of the task and finishing this one. (The framework's Activity.navigateUpTo does the same
// through the activity manager, which Robolectric, the host here, does not run.)
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class NavUtils {
    public static void navigateUpTo(Activity activity, Intent upIntent) {
        activity.startActivity(upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }
}
