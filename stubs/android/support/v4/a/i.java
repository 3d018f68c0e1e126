// Stand-in for the support library's FragmentActivity under its shrunk name, on the framework's
// android.app.Activity; e() gives its fragment manager.
package android.support.v4.a;

import android.app.Activity;

public class i extends Activity {
    public n e() {
        return new n(getFragmentManager());
    }
}
